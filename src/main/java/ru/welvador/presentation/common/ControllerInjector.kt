/*
 * Gives each Conductor controller its own Kodein container when initializeInjector runs. It first
 * checks that the activity and any parent controller are Android injectors. It then builds a
 * module that binds the activity's layout inflater, the controller itself and whatever
 * provideOverridingModule returns. The controller's container extends the parent controller's
 * container, or the activity's when there is no parent, and is injected into it. Scoped bindings
 * resolve through ControllerScope.
 */
package ru.welvador.presentation.common

import android.app.Activity
import android.view.LayoutInflater
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.TT
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjectedBase
import com.github.salomonbrys.kodein.android.ACTIVITY_LAYOUT_INFLATER
import com.github.salomonbrys.kodein.android.AndroidInjector
import com.github.salomonbrys.kodein.android.AndroidScope
import com.github.salomonbrys.kodein.bindings.InstanceBinding

interface ControllerInjector : AndroidInjector<Controller, AndroidScope<in Controller>> {

    override val kodeinScope: AndroidScope<Controller>
        get() = ControllerScope

    override fun initializeInjector() {

        val activity = kodeinComponent.activity
        activity?.let { mustBeAndroidInjector(it) }

        val parentController = kodeinComponent.parentController
        parentController?.let { mustBeAndroidInjector(it) }

        val controllerModule = Kodein.Module(allowSilentOverride = false) {

            if (activity != null)
                // Passing true as overrides replaces any inflater bound under the same tag in the
                // extended container.
                Bind(TT(LayoutInflater::class.java), ACTIVITY_LAYOUT_INFLATER, true) with InstanceBinding(TT(LayoutInflater::class.java), activity.layoutInflater)

            // This binding overrides only when there is a parent controller, whose container may
            // already bind Controller; with silent overrides off, a clash without this flag would
            // fail.
            Bind(TT(Controller::class.java), overrides = parentController != null) with InstanceBinding(TT(Controller::class.java), kodeinComponent)
            import(provideOverridingModule(), allowOverride = true)
        }

        // The controller's container extends the one of its parent controller, or of the activity otherwise
        inject(Kodein(allowSilentOverride = false) {
            val injector = parentController ?: activity
            // The cast reaches the parent's injector. Its container is extended with allowOverride
            // true so that the controller module may replace inherited bindings.
            extend((injector as KodeinInjectedBase).injector.kodein().value, allowOverride = true)
            import(controllerModule, allowOverride = true)
        })
    }
}

/**
 * Both checks throw a RuntimeException when a component cannot supply a container to extend.
 */
private fun mustBeAndroidInjector(activity: Activity) {
    if (activity !is AndroidInjector<*, *>)
        throw RuntimeException("The Activity of a Kodein Controller component must be one of KodeinActivity, KodeinFragmentActivity, KodeinAppCompatActivity, ActivityInjector, FragmentActivityInjector, or AppCompatActivityInjector")
}

private fun mustBeAndroidInjector(controller: Controller) {
    if (controller !is AndroidInjector<*, *>)
        throw RuntimeException("The parent Controller of a Kodein Controller component must be KodeinController")
}
