/*
 * Base for Conductor controllers that delegate their screen to a separate view object. It builds
 * the layout through createView and relays Conductor lifecycle and state-saving callbacks to that
 * view when it implements BaseContract.ViewLifecycleListener. It routes UiResolver messages to the
 * hosting MainActivity. It also provides helpers for the activity's navigation drawer menu and for
 * animated push and replace transitions. Logout clears stored preferences, refreshes schedule
 * widgets and swaps in a given controller.
 */
package ru.welvador.presentation.common

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.navigation.NavigationView
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.widget.updateScheduleWidgets

private typealias SystemController = Controller

abstract class BaseController :
    KodeinController,
    UiResolver {

    /**
     * Contract view object; typed as Any, so lifecycle forwarding only happens when it also
     * implements BaseContract.ViewLifecycleListener.
     */
    abstract val view: Any

    /**
     * Holds the forwarding listener currently registered, so a repeated onContextAvailable
     * replaces it instead of stacking a second copy that would deliver every callback twice.
     */
    private var viewLifecycleListener: LifecycleListener? = null

    constructor() : super()

    constructor(bundle: Bundle) : super(bundle)

    /**
     * savedViewState is not used here; view state reaches the view through the listener's
     * onRestoreViewState instead.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        createView(container)

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        if (view is BaseContract.ViewLifecycleListener) {
            val listener = object : LifecycleListener() {
                override fun postContextAvailable(controller: SystemController, context: Context) {
                    (view as? BaseContract.ViewLifecycleListener)?.onContextAvailable(context)
                }

                // Inside the anonymous listener, view means the controller's contract view unless
                // a callback has its own view parameter.
                override fun preCreateView(controller: SystemController) {
                    (view as? BaseContract.ViewLifecycleListener)?.onCreateView()
                }

                // The Android View parameter shadows the property here, so the contract view must
                // be qualified with this@BaseController.
                override fun postCreateView(controller: SystemController, view: View) {
                    (this@BaseController.view as? BaseContract.ViewLifecycleListener)?.onViewCreated()
                }

                override fun preDestroyView(controller: SystemController, view: View) {
                    (this@BaseController.view as? BaseContract.ViewLifecycleListener)?.onDestroyView()
                }

                override fun postDestroyView(controller: SystemController) {
                    (view as? BaseContract.ViewLifecycleListener)?.onViewDestroyed()
                }

                override fun postDestroy(controller: SystemController) {
                    (view as? BaseContract.ViewLifecycleListener)?.onDestroy()
                }

                override fun postAttach(controller: SystemController, view: View) {
                    (this@BaseController.view as? BaseContract.ViewLifecycleListener)?.onAttach()
                }

                override fun postDetach(controller: SystemController, view: View) {
                    (this@BaseController.view as? BaseContract.ViewLifecycleListener)?.onDetach()
                }

                override fun postContextUnavailable(controller: SystemController) {
                    (view as? BaseContract.ViewLifecycleListener)?.onContextUnavailable()
                }

                override fun onSaveInstanceState(controller: SystemController, outState: Bundle) {
                    (view as? BaseContract.ViewLifecycleListener)?.saveInstanceState(outState)
                }

                override fun onSaveViewState(controller: SystemController, outState: Bundle) {
                    (view as? BaseContract.ViewLifecycleListener)?.saveViewState(outState)
                }

                override fun onRestoreInstanceState(controller: SystemController, savedInstanceState: Bundle) {
                    (view as? BaseContract.ViewLifecycleListener)?.restoreInstanceState(savedInstanceState)
                }

                override fun onRestoreViewState(controller: SystemController, savedViewState: Bundle) {
                    (view as? BaseContract.ViewLifecycleListener)?.restoreViewState(savedViewState)
                }
            }

            // Unregister any listener from an earlier context before adding the new one.
            viewLifecycleListener?.let { removeLifecycleListener(it) }
            addLifecycleListener(listener)
            // Forwards the context to the view right away, since this registration happens inside
            // the controller's own context callback.
            listener.postContextAvailable(this, context)

            viewLifecycleListener = listener
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters the listener added in onContextAvailable.
        viewLifecycleListener?.let { removeLifecycleListener(it) }
    }

    /**
     * All message helpers cast the activity to MainActivity, so the controller must be hosted
     * there; otherwise the cast throws.
     */
    override fun showMessage(message: String) =
        (getActivity() as MainActivity).showMessage(message)

    override fun showMessage(messageRes: Int) =
        (getActivity() as MainActivity).showMessage(messageRes)

    override fun showMessageWithAction(message: String, action: String, callback: () -> Unit) {
        (getActivity() as MainActivity).showMessageWithAction(message, action, callback)
    }

    override fun showMessageWithAction(messageRes: Int, actionRes: Int, callback: () -> Unit) {
        val mainActivity = getActivity() as MainActivity
        // Resolves both resources through the activity and delegates to the String form.
        mainActivity.showMessageWithAction(mainActivity.getString(messageRes), mainActivity.getString(actionRes), callback)
    }

    abstract fun createView(container: ViewGroup): View

    /**
     * Does nothing if there is no activity, no home_navigation NavigationView or no item with that
     * id.
     */
    fun setMenuItemEnabled(itemId: Int, isEnabled: Boolean) {
        (activity?.findViewById<View>(R.id.home_navigation) as? NavigationView)?.menu
            ?.findItem(itemId)?.run {
                this.isEnabled = isEnabled
            }
    }

    fun setMenuItemColor(itemId: Int, count: Int) {
        val menuItem = (activity?.findViewById<View>(R.id.home_navigation) as? NavigationView)?.menu
            ?.findItem(itemId)

        // Highlights the item while the count is positive and resets it to the normal colour at
        // zero or below.
        val fillColor = if (count > 0) R.color.jasper else R.color.onPrimary

        val title = menuItem?.title
        // Strips any count suffix added earlier by keeping the text before the first space.
        val pureTitle = title?.split(" ")?.first()

        menuItem?.icon?.setColorFilter(
            PorterDuffColorFilter(ContextCompat.getColor(activity!!, fillColor), PorterDuff.Mode.SRC_ATOP)
        )

        // For example, a title of "Messages (2)" with count 5 becomes "Messages (5)", and with
        // count 0 it becomes "Messages".
        menuItem?.title = "$pureTitle${if (count > 0) " ($count)" else ""}"
    }

    protected fun pushControllerWithAnimation(controller: SystemController) {
        // Push and pop use the same handler, so going back mirrors the forward transition.
        router.pushController(
            RouterTransaction.with(controller)
                .pushChangeHandler(HorizontalWithAlphaChangeHandler(300))
                .popChangeHandler(HorizontalWithAlphaChangeHandler(300))
        )
    }

    /**
     * The router parameter lets callers replace the top of a router other than this controller's
     * own.
     */
    protected fun replaceControllerWithAnimation(controller: SystemController, router: Router = this.router) {
        router.replaceTopController(
            RouterTransaction.with(controller)
                .pushChangeHandler(HorizontalWithAlphaChangeHandler(300))
                .popChangeHandler(HorizontalWithAlphaChangeHandler(300))
        )
    }

    fun logOut(
        controller: SystemController,
        publicPreferences: Preferences,
        privatePreferences: Preferences
    ) {
        // Removes the stored user identity, credentials, connection and admin data from private
        // preferences.
        privatePreferences.editor().use {
            delete("welvador_user_id")
            delete("welvador_username")
            delete("welvador_password")
            delete("welvador_connection_string")
            delete("welvador_cookie_name")
            delete("welvador_token_key")
            delete("is_admin")
        }

        // Removes the selected schedule, group or lecturer choice and update-check data from
        // public preferences.
        publicPreferences.editor().use {
            delete("next_check_update_date")
            delete("schedule_type")
            delete("group_id")
            delete("lecturer_id")
            delete("is_student_key")
            delete("student")
            delete("instructor")
        }

        // Refreshes widgets after the schedule selection has been cleared.
        activity?.updateScheduleWidgets()

        // Drawer screens live in Home's child router: login replaces Home in the root router.
        replaceControllerWithAnimation(controller, parentController?.router ?: router)
    }
}
