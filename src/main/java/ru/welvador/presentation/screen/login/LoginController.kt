/*
 * Runs the login screen: it signs a user in, fetches their data, and then switches to the home
 * screen. The login can come from the view's send action, or from the bundle, in which case it is
 * paired with the stored password and sent as soon as the view is built. The remote steps run one
 * after another in a coroutine on the main dispatcher. If any step fails, the error handler runs
 * instead of the remaining steps. A failed manual sign-in clears the stored account and schedule
 * keys.
 */
package ru.welvador.presentation.screen.login

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import kotlinx.coroutines.Dispatchers

import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.isNotEmpty
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.extensions.isUnauthorized
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.widget.updateScheduleWidgets

class LoginController(val bundle: Bundle) : BaseController(bundle), LoginContract.Controller {

    override val view: LoginContract.View by with(this).instance()

    /**
     * Use cases are looked up by tag from the injector, and each call's result is awaited before
     * the next starts.
     */
    private val welvadorAuth: UseCase<Unit> by injector.instance("auth")
    private val getUserInfo: UseCase<Updates> by injector.instance("get_user_info")
    private val updateSchedule: UseCase<Unit> by injector.instance("update_schedule")
    private val updateSession: UseCase<Updates> by injector.instance("update_session")
    private val registerFCMToken: UseCase<Boolean> by injector.instance("register_fcm_token")
    private val controllerRegistry: ControllerRegistry by injector.instance()
    private val publicPreferences: Preferences by injector.instance("public")
    private val privatePreferences: Preferences by injector.instance("private")

    // Login passed in for automatic sign-in with the stored password
    private val inputLogin = bundle.get("login") as String?

    override fun createView(container: ViewGroup): View {
        return view.createView(container).also {
            // Automatic sign-in starts right after the view is created, so loading is shown on a
            // view that already exists.
            if (inputLogin != null) onSendPressed(inputLogin, privatePreferences.getString("welvador_password"))
        }
    }

    override fun onSendPressed(login: String, password: String) {
        view.showLoading()

        // A failure in any step of the block below skips every step after it and runs this handler
        // instead.
        launchWithErrorHandler(Dispatchers.Main, view.uiResolution, onError = {
            if (it.isUnauthorized()) view.clearPassword()
            if (inputLogin == null) {
                // Both preference sets are wiped only on a failed manual sign-in, so no
                // credentials or schedule choice from a partly successful attempt stay behind.
                privatePreferences.editor().use {
                    delete("welvador_user_id")
                    delete("welvador_username")
                    delete("welvador_password")
                    delete("welvador_connection_string")
                    delete("welvador_cookie_name")
                    delete("welvador_token_key")
                    delete("is_admin")
                }
                publicPreferences.editor().use {
                    delete("schedule_type")
                    delete("group_id")
                    delete("lecturer_id")
                    delete("is_student_key")
                    delete("student")
                    delete("instructor")
                    delete("next_check_update_date")
                }
            }
            view.hideLoading()
            // Automatic sign-in keeps the stored credentials and goes on to the home screen
            if (inputLogin != null) replaceControllerWithAnimation(controllerRegistry.get("home"))
        }) {
            welvadorAuth(Bundle().apply {
                // Only the login is trimmed; the password is sent exactly as typed.
                putString("login", login.trim())
                putString("password", password)
            }).await()
            val updates = getUserInfo(Bundle().apply { putBoolean("need_to_select_schedule", true) }).await()
            // The schedule is updated only when the user info reports changes, and only for the
            // lecturer and group keys it lists.
            if (updates.isNotEmpty) updateSchedule(Bundle().apply {
                putParcelableArrayList("lecturers_need_to_updated", ArrayList(updates.lecturers.keys))
                putParcelableArrayList("groups_need_to_updated", ArrayList(updates.groups.keys))
            }).await()
            updateSession().await()
            // This flag is read only after updateSession has completed.
            setMenuItemEnabled(R.id.home_drawer_session, !privatePreferences.getBoolean("session_event_list_is_empty"))
            view.hideLoading()
            // If the controller has no activity at this point, the widget refresh is skipped but
            // navigation still happens.
            activity?.updateScheduleWidgets()
            replaceControllerWithAnimation(controllerRegistry.get("home"))
        }
    }
}
