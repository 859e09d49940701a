/*
 * Fetches the notification list from the one injected reader and ignores params. The work runs on
 * Dispatchers.Default, and the caller must await the returned Deferred to get the list.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Notification
import ru.welvador.domain.source.NotificationReader

class GetNotificationListUseCase(private val notificationReader: NotificationReader) : UseCase<List<Notification>> {
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        notificationReader.readNotificationList()
    }
}
