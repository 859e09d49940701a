/*
 * Drives the notifications screen. It builds the view, fetches notifications through an injected
 * use case, splits them into inbox and outbox lists sorted newest first, and tells the view which
 * state to show. Loading runs under an error handler that first forces authorization when the
 * stored token expire time is zero or already past, and logs out on an unauthorized outcome. The
 * two lists are shared state: loadNotifications refills them, and markAsRead changes an inbox
 * entry and then asks the view to redraw.
 */
package ru.welvador.presentation.screen.notifications

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import kotlinx.coroutines.Dispatchers

import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Notification
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.screen.home.HomeContract

class NotificationsController(
    val bundle: Bundle
) : BaseController(bundle), NotificationsContract.Controller {

    /**
     * Resolved with this controller as the injection argument, so the view is bound to this
     * instance.
     */
    override val view: NotificationsContract.View
            by with(this).instance()
    override val publicPreferences: Preferences by instance("public")
    private val controllerRegistry: ControllerRegistry by instance()
    private val privatePreferences: Preferences by instance("private")
    private val welvadorAuth: UseCase<Unit> by instance("auth")
    private val getNotificationList: UseCase<List<Notification>>
            by instance("get_notification_list")
    private val markAsReadNotification: UseCase<Boolean>
            by instance("mark_as_read")

    /**
     * Filled only by loadNotifications and cleared at the start of each load, so both lists stay
     * empty while a request runs or after it fails.
     */
    override val inboxNotifications = mutableListOf<Notification>()
    override val outboxNotifications = mutableListOf<Notification>()

    override fun createView(container: ViewGroup): View {
        val createdView = view.createView(container)
        // A missing key defaults to true, so the student layout (no type tab, no create button) is
        // the fallback.
        if (publicPreferences.getBoolean("is_student_key", true)) {
            view.hideTypeTab()
            view.hideCreateButton()
        }
        // Loading starts before the created view is returned to the caller.
        loadNotifications()
        return createdView
    }

    override fun loadNotifications() {
        // Cleared before the launch so that entries from an earlier load never mix with the new
        // result.
        inboxNotifications.clear()
        outboxNotifications.clear()

        // A stored expire time of 0 (never saved) or one already past makes
        // isAccessRefreshRequired true, which calls welvadorAuth through refreshHandler.
        launchWithAuthorizationAttemptErrorHandler(
            context = Dispatchers.Main,
            resolution = view.uiResolution,
            onError = {
                view.showNotFoundMessage()
                view.hideLoading()
            },
            onUnauthorized = {
                logOut(
                    controllerRegistry.get("login"),
                    publicPreferences,
                    privatePreferences
                )
            },
            forceAuthorization = { welvadorAuth().await() },
            isNeedAuthorization = {
                val welvadorTokenExpireTime =
                    privatePreferences.getLong("welvador_token_expire_time")
                welvadorTokenExpireTime == 0L || System.currentTimeMillis() > welvadorTokenExpireTime
            },
            block = {
                view.showLoading()

                val notificationsList = getNotificationList().await()

                inboxNotifications.addAll(
                    notificationsList.filter { it.isIncoming }.sortedByDescending { it.creationDate })
                outboxNotifications.addAll(
                    notificationsList.filter { !it.isIncoming }.sortedByDescending { it.creationDate })

                if (notificationsList.isNotEmpty()) {
                    // Shown when at least one notification exists in either list.
                    view.notificationsLoaded()
                } else {
                    // Shown only when the response is empty.
                    view.showNotFoundMessage()
                }

                // Если все уведомления на входящие прочитаны - переключиться на отправленные.
                val hasAnyUnreadNotification =
                    inboxNotifications.isNotEmpty() && inboxNotifications.any { !it.isRead }
                if (!hasAnyUnreadNotification && !publicPreferences.getBoolean(
                        "is_student_key",
                        true
                    )
                ) {
                    // For example, an empty inbox or an inbox whose entries are all read gives
                    // false, so a non-student is moved to the outbox tab.
                    view.selectOutboxNotifications()
                }

                view.hideLoading()
            }
        )
    }

    /**
     * The id must be present in inboxNotifications, because first throws when no entry matches.
     */
    override fun markAsRead(notificationId: String) {
        launchWithErrorHandler(
            context = Dispatchers.Main,
            block = {
                val hasAnyUnreadNotifications: Boolean = markAsReadNotification(Bundle().apply {
                    putString("notification_key", notificationId)
                }).await()
                inboxNotifications.first { it.id == notificationId }.isRead = true

                view.notificationsLoaded()

                if (hasAnyUnreadNotifications) {
                    // Runs only when the use case returns true, and it lowers the stored count by
                    // one, for example from 3 to 2.
                    val unreadNotificationsCount =
                        publicPreferences.getInt("unread_notifications_count")
                    publicPreferences.editor().putInt(
                        "unread_notifications_count",
                        unreadNotificationsCount - 1
                    ).apply()
                }
            }
        )
    }

    override fun onCreateNotificationPressed() {
        // Opens the create screen taken from the registry under "add_notification".
        pushControllerWithAnimation(controllerRegistry.get("add_notification"))
    }

    override fun onNavigationPressed() {
        // Acts only when the parent implements HomeContract.Controller, passing false; any other
        // parent ignores the press.
        when (parentController) {
            is HomeContract.Controller ->
                (parentController as HomeContract.Controller).onNavigationPressed(false)
            else -> {
            }
        }
    }

}
