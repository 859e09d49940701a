/*
 * Defines how a controller and its view reference each other, each typed by the other's interface.
 * It also defines an optional listener whose methods all default to no-ops, so a view overrides
 * only the lifecycle and state-saving callbacks it needs.
 */
package ru.welvador.presentation.common

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup

interface BaseContract {

    interface Controller<V> {
        val view: V
    }

    interface View<C> {
        fun createView(container: ViewGroup): android.view.View
        val controller: C
    }

    interface ViewLifecycleListener {

        fun onContextAvailable(context: Context) {}

        fun onCreateView() {}

        fun onViewCreated() {}

        fun onDestroyView() {}

        fun onViewDestroyed() {}

        fun onDestroy() {}

        fun onAttach() {}

        fun onDetach() {}

        fun onContextUnavailable() {}

        fun saveInstanceState(outState: Bundle) {}

        fun restoreInstanceState(savedInstanceState: Bundle) {}

        fun saveViewState(outState: Bundle) {}

        fun restoreViewState(savedViewState: Bundle) {}
    }
}
