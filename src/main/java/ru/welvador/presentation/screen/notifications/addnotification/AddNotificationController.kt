/*
 * Screen controller that loads the lecturer's groups into the contract view and sends a
 * notification to a group. Both network calls run on the main dispatcher through
 * launchWithAuthorizationAttemptErrorHandler, each with the same handlers: a token-expiry check, a
 * forced authorization through the auth use case, a logout to the "login" controller when
 * unauthorized, and hiding the loading indicator on error. The shared groups list is filled only
 * by createView and read by the view once loading finishes.
 */
package ru.welvador.presentation.screen.notifications.addnotification

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.domain.resolution.ResolutionByCase
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry

class AddNotificationController(val bundle: Bundle) : BaseController(bundle), AddNotificationContract.Controller {

    /**
     * Public and private preferences are both handed to logOut when authorization fails; the
     * private store also holds the token expiry.
     */
    override val publicPreferences: Preferences by injector.instance(tag = "public")

    override val view: AddNotificationContract.View
        get() = contractView
    private val contractView: AddNotificationContract.View by with(this).instance()
    private val controllerRegistry: ControllerRegistry by injector.instance()
    private val privatePreferences: Preferences by injector.instance(tag = "private")
    internal val welvadorAuth: UseCase<Unit> by injector.instance(tag = "auth")
    internal val getGroupList: UseCase<List<Group>> by injector.instance(tag = "get_lecturer_group_list")
    private val sendNotification: UseCase<Boolean> by injector.instance(tag = "send_notification")

    /**
     * Cleared at the start of each createView so that a recreated view does not get the groups
     * appended twice.
     */
    override val groups: MutableList<Group> = mutableListOf()

    override fun createView(container: ViewGroup): View {
        val view = contractView.createView(container)

        groups.clear()
        contractView.showLoading()
        // The cast throws ClassCastException if uiResolution is not a ResolutionByCase. Groups are
        // sorted by name before display. With an expiry of 1000 and a current time of 1500,
        // isNeedAuthorization returns true.
        launchWithAuthorizationAttemptErrorHandler(
            Dispatchers.Main,
            contractView.uiResolution as ResolutionByCase,
            onError = {
                contractView.hideLoading()
            },
            onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
            forceAuthorization = { welvadorAuth().await() },
            block = {
                val result = getGroupList().await()
                groups.addAll(result.sortedBy { it.name })
                if (groups.isEmpty()) contractView.showNotFoundMessage() else contractView.groupsLoaded(groups)
                contractView.hideLoading()
            },
            isNeedAuthorization = {
                // A missing (zero) expiration time counts as expired
                val expirationTime = privatePreferences.getLong("welvador_token_expire_time")
                expirationTime == 0L || System.currentTimeMillis() > expirationTime
            }
        )
        return view
    }

    /**
     * The request travels in a Bundle under "group_notification_key". The view hears the result
     * either way, but the screen closes only when the use case returns true, so a false result
     * keeps the form open.
     */
    override fun sendNotification(notification: GroupNotificationRequest) {
        contractView.showLoading()
        launchWithAuthorizationAttemptErrorHandler(
            Dispatchers.Main,
            contractView.uiResolution as ResolutionByCase,
            onError = {
                contractView.hideLoading()
            },
            onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
            forceAuthorization = { welvadorAuth().await() },
            block = {
                val result = sendNotification(Bundle().apply { putParcelable("group_notification_key", notification) }).await()
                contractView.hideLoading()
                contractView.onNotificationSent(result)
                if(result) router.popCurrentController()
            },
            isNeedAuthorization = {
                // A missing (zero) expiration time counts as expired
                val expirationTime = privatePreferences.getLong("welvador_token_expire_time")
                expirationTime == 0L || System.currentTimeMillis() > expirationTime
            }
        )
    }

    /**
     * Back navigation only pops this controller.
     */
    override fun onNavigationPressed() {
        router.popCurrentController()
    }
}
