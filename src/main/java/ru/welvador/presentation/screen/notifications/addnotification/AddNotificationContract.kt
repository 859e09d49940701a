/*
 * Pairs a View and a Controller for the add-notification screen on top of BaseContract. The View
 * shows loading state, the loaded group list, a not-found message and whether a send succeeded,
 * while the Controller takes back-navigation and send requests and exposes the groups and
 * preferences.
 */
package ru.welvador.presentation.screen.notifications.addnotification

import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface AddNotificationContract : BaseContract {

    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        fun showLoading()
        fun hideLoading()
        fun onNotificationSent(success: Boolean)
        fun groupsLoaded(groups: List<Group>)
        fun showNotFoundMessage()
    }

    interface Controller : BaseContract.Controller<View> {
        val groups: List<Group>
        val publicPreferences: Preferences

        fun onNavigationPressed()
        fun sendNotification(notification: GroupNotificationRequest)
    }
}
