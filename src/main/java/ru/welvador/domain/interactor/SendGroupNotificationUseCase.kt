/*
 * Takes one GroupNotificationRequest from the Bundle and passes it to NotificationWriter on the
 * Default dispatcher; the Deferred carries the writer's Boolean result.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.GroupNotificationRequest
import ru.welvador.domain.source.NotificationWriter
import ru.welvador.extensions.BadParamsException

class SendGroupNotificationUseCase(private val notificationWriter: NotificationWriter) : UseCase<Boolean> {

    override suspend fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        // A missing key throws BadParamsException, and a value of another type throws
        // ClassCastException; both surface on await.
        val groupNotification =
            (params?.get("group_notification_key") ?: throw BadParamsException("group_notification_key is missing or null!"))
                as GroupNotificationRequest
        notificationWriter.wrireGroupNotificationRequest(groupNotification)
    }
}
