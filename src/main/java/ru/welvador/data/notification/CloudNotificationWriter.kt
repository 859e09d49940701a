/*
 * Forwards every notification write to NotificationApi and returns the Boolean from the response's
 * data field, adding no checks or retries of its own.
 */
package ru.welvador.data.notification

import java.io.IOException
import ru.welvador.domain.model.FCMToken
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.domain.source.NotificationWriter

class CloudNotificationWriter(
    private val notificationApi: NotificationApi,
) : NotificationWriter {

    @Throws(IOException::class)
    override fun writeMarkAsRead(notificationId: String): Boolean {
        return notificationApi.markAsRead(notificationId = notificationId).data
    }
    @Throws(IOException::class)
    override fun wrireGroupNotificationRequest(
        notification: GroupNotificationRequest
    ): Boolean {
        return notificationApi.sendNotification(notification).data
    }
    /**
     * Token registration and removal pass the whole FCMToken object to the API.
     */
    override fun writeRegisterFCMToken(tokenData: FCMToken): Boolean {
        return notificationApi.registerFCMToken(token = tokenData).data
    }

    override fun writeUnregisterFCMToken(tokenData: FCMToken): Boolean {
        return notificationApi.unregisterFCMToken(token = tokenData).data
    }
}
