/*
 * Reads and changes notifications and push registration through ApiClient. Reads are GETs under
 * /notifications; the unread count decodes as Int. Every change is a POST whose reply decodes as
 * Boolean: marking one read puts its id in the path, and sending, registering and unregistering
 * send their object as the body. Registering and unregistering post the same FCMToken shape to
 * /push/register and /push/unregister.
 */
package ru.welvador.data.notification

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.FCMToken
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.domain.model.Notification

class NotificationApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    /** Incoming and outgoing notifications of the user who is logged in. */
    fun getNotificationList(): ApiResponse<List<Notification>> =
        requestList(RequestConfig(RequestMethod.GET, "/notifications"), Notification::class.java)

    fun getUnreadNotificationsCount(): ApiResponse<Int> =
        request(RequestConfig(RequestMethod.GET, "/notifications/unread"), Int::class.java)

    /**
     * The id goes into the path, e.g. "n1" gives /notifications/n1/read, and no body is sent.
     */
    fun markAsRead(notificationId: String): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.POST, "/notifications/$notificationId/read"), Boolean::class.java)

    /**
     * This posts to the same /notifications path that the list reads with GET.
     */
    fun sendNotification(notification: GroupNotificationRequest): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.POST, "/notifications"), Boolean::class.java, notification)

    fun registerFCMToken(token: FCMToken): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.POST, "/push/register"), Boolean::class.java, token)

    fun unregisterFCMToken(token: FCMToken): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.POST, "/push/unregister"), Boolean::class.java, token)
}
