/*
 * Declares notification actions that each report their outcome as a Boolean. These are registering
 * and unregistering an FCMToken, marking one notification as read by id, and
 * wrireGroupNotificationRequest. Only the last two declare IOException.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.FCMToken
import ru.welvador.domain.model.GroupNotificationRequest

interface NotificationWriter {
    fun writeRegisterFCMToken(tokenData: FCMToken): Boolean
    fun writeUnregisterFCMToken(tokenData: FCMToken): Boolean
    @Throws(IOException::class)
    fun writeMarkAsRead(notificationId: String): Boolean
    @Throws(IOException::class)
    fun wrireGroupNotificationRequest(notification: GroupNotificationRequest): Boolean
}
