/*
 * Fetches notifications and the unread count from NotificationApi, returning each response's data
 * field unchanged; exceptions from the API calls pass to the caller.
 */
package ru.welvador.data.notification

import ru.welvador.domain.model.Notification
import ru.welvador.domain.source.NotificationReader

class CloudNotificationReader(private val notificationApi: NotificationApi) : NotificationReader {
    override fun readNotificationList(): List<Notification> {
        return notificationApi.getNotificationList().data
    }

    override fun readUnreadNotificationsCount(): Int {
        return notificationApi.getUnreadNotificationsCount().data
    }
}
