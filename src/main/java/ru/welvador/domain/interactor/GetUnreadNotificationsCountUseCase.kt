/*
 * Gives the unread notification count as a Deferred: invoke starts the read on Dispatchers.Default
 * in GlobalScope, so the job is not a child of the calling coroutine, and the caller awaits the
 * result.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.source.NotificationReader

class GetUnreadNotificationsCountUseCase(private val notificationReader: NotificationReader) : UseCase<Int> {
    /**
     * Params are ignored; the count comes from the reader (the server for the "cloud" one).
     */
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        notificationReader.readUnreadNotificationsCount()
    }
}
