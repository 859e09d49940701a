/*
 * Creates the app's PushTokenService and hands it a token as a push message service would. It then
 * logs in and waits until the private preferences mark that token as registered, and checks that
 * the received flag is also set.
 */
package ru.welvador.presentation

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.welvador.device.PushTokenService

/** J30: a push token the device received is registered with the server when home opens. */
@RunWith(RobolectricTestRunner::class)
class PushTokenJobTest {

    @Test
    fun receivedTokenIsRegisteredOnce() {
        val private = appPreferences("private")
        Robolectric.buildService(PushTokenService::class.java).create().get().onNewToken("push-token-student")

        startAndLogIn(STUDENT, STUDENT_PASSWORD)
        waitUntil("token registered") { private.getBoolean("push_token_key_is_registered") }
        assertTrue(private.getBoolean("push_token_received"))
    }
}
