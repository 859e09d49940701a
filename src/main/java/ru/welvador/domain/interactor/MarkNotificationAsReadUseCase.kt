/*
 * Marks one notification as read through the notification writer and returns the writer's Boolean
 * result. A String key is required. Otherwise BadParamsException is thrown inside the async block
 * and surfaces when the Deferred is awaited.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.source.NotificationWriter
import ru.welvador.extensions.BadParamsException

class MarkNotificationAsReadUseCase(
        private val notificationWriter: NotificationWriter
) : UseCase<Boolean> {

    override suspend operator fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        val notificationKey = params?.get("notification_key") as? String
                ?: throw BadParamsException("notification_key is missing or null!")

        /**
         * @return [Boolean] as result of marking the notification as read
         */
        notificationWriter.writeMarkAsRead(notificationKey)
    }
}
