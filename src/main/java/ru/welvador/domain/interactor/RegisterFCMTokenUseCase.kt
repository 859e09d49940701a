/*
 * Registers this device's push token through the notification writer and returns the writer's
 * result. The token is read from preferences under "push_token_key" and paired with the device id
 * in an FCMToken.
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

class RegisterFCMTokenUseCase(
        private val connectionChecker: ConnectionChecker,
        private val notificationWriter: NotificationWriter,
        private val deviceDataReader: DeviceDataReader,
        private val preferences: Preferences) : UseCase<Boolean> {

    override suspend operator fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        // Params are ignored. The connection check comes before any read, so an offline call
        // returns false without touching device data, preferences or the writer.
        return@async if (connectionChecker.isOnline()) {
            val deviceId = deviceDataReader.readId()
            val pushToken = preferences.getString("push_token_key")

            val fcmToken = FCMToken(pushToken, deviceId)

            notificationWriter.writeRegisterFCMToken(fcmToken)
        } else false
    }
}
