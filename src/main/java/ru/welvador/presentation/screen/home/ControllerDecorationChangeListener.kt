/*
 * Decorates the home screen around Conductor controller transitions. When a change to a
 * BaseContract.Controller starts, the drawer is locked or unlocked and the loading overlay is
 * shown. When that change completes, the overlay is hidden. Transitions to any other controller,
 * or to null, leave the home view untouched.
 */
package ru.welvador.presentation.screen.home

import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import ru.welvador.presentation.common.BaseContract

// ControllerChangeListener for decorating home screen for controller:
// hide/show loading,
// enable/disable navigation drawer.
class ControllerDecorationChangeListener(
    private val view: HomeContract.View
) : ControllerChangeHandler.ControllerChangeListener {

    override fun onChangeStarted(
        to: Controller?,
        from: Controller?,
        isPush: Boolean,
        container: ViewGroup,
        handler: ControllerChangeHandler
    ) {
        when (to) {
            is BaseContract.Controller<*> -> {
                // Locks the drawer only when the incoming controller's view implements the
                // WithDrawerLockedView marker; otherwise it unlocks it.
                view.setDrawerLock(to.view is HomeContract.WithDrawerLockedView)
                view.showLoading()
            }
        }
    }

    override fun onChangeCompleted(
        to: Controller?,
        from: Controller?,
        isPush: Boolean,
        container: ViewGroup,
        handler: ControllerChangeHandler
    ) {
        when (to) {
            is BaseContract.Controller<*> -> {
                view.hideLoading()
            }
        }
    }

}
