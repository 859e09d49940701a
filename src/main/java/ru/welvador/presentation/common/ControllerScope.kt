/*
 * Holds one Kodein ScopeRegistry per controller in a weak map, so an entry can vanish once its
 * controller is garbage-collected.
 */
package ru.welvador.presentation.common

import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.android.AndroidScope
import com.github.salomonbrys.kodein.bindings.ScopeRegistry
import java.util.WeakHashMap

object ControllerScope : AndroidScope<Controller> {
    private val _controllerScopes = WeakHashMap<Controller, ScopeRegistry>()

    override fun getRegistry(context: Controller): ScopeRegistry = synchronized(_controllerScopes) {
        // The first lookup for a controller creates its registry; later lookups reuse it.
        _controllerScopes.getOrPut(context, { ScopeRegistry() })
    }

    /**
     * Returns the removed registry, or null if none existed.
     */
    override fun removeFromScope(context: Controller): ScopeRegistry? = _controllerScopes.remove(context)
}
