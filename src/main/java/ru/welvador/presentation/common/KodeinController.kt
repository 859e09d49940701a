/*
 * Base controller that ties Kodein injection to the Conductor lifecycle. The container is built in
 * onContextAvailable, after the activity is attached, and destroyed in onDestroy.
 */
package ru.welvador.presentation.common

import android.content.Context
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.AndroidScope
import com.github.salomonbrys.kodein.bindings.ScopeRegistry

abstract class KodeinController : Controller, ControllerInjector {

    constructor() : super()
    constructor(bundle: Bundle) : super(bundle)

    /**
     * Each controller gets a fresh injector; injected properties resolve only after
     * initializeInjector.
     */
    final override val injector = KodeinInjector()
    final override val kodeinComponent: Controller = this
    final override val kodeinScope: AndroidScope<Controller> = ControllerScope

    override fun inject(kodein: Kodein) = super.inject(kodein)
    override fun onInjected(cb: (Kodein) -> Unit) = super.onInjected(cb)
    /**
     * These overrides keep the interface defaults open to subclasses; provideOverridingModule is
     * the hook for bindings specific to a controller.
     */
    override fun provideOverridingModule(): Kodein.Module = super.provideOverridingModule()
    final override fun initializeInjector() = super.initializeInjector()
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // This runs after super so that the activity, which initializeInjector reads, is
        // available.
        initializeInjector()
    }

    final override fun destroyInjector(): ScopeRegistry? = super.destroyInjector()
    override fun onDestroy() {
        super.onDestroy()
        destroyInjector()
    }
}
