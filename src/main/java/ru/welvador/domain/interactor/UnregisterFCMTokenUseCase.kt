/*
 * Builds an FCMToken from the stored push token and the device id, then asks NotificationWriter to
 * unregister it, but only while ConnectionChecker reports the device as online.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.ConnectionChecker
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.FCMToken
import ru.welvador.domain.source.DeviceDataReader
import ru.welvador.domain.source.NotificationWriter

class UnregisterFCMTokenUseCase(
    private val connectionChecker: ConnectionChecker,
    private val notificationWriter: NotificationWriter,
    private val deviceDataReader: DeviceDataReader,
    private val preferences: Preferences
) : UseCase<Boolean> {

    override suspend fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        // When offline, neither the device nor the preferences are read, and the call completes
        // with false.
        if (connectionChecker.isOnline()) {
            val id = deviceDataReader.readId()
            // The token is read from preferences under push_token_key on each call and paired with
            // the id read just above.
            val token = FCMToken(preferences.getString("push_token_key"), id)
            notificationWriter.writeUnregisterFCMToken(token)
        } else {
            false
        }
    }
}
