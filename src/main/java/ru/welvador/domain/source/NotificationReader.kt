/*
 * Declares a count of unread notifications and a read of the full notification list.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.Notification

interface NotificationReader {
    fun readUnreadNotificationsCount(): Int
    fun readNotificationList(): List<Notification>
}
