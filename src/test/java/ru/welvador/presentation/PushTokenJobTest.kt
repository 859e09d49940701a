package ru.welvador.presentation

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.welvador.device.PushTokenService
import ru.welvador.standin.StandInServer

/** J30: a push token the device received is registered with the server when home opens. */
@RunWith(RobolectricTestRunner::class)
class PushTokenJobTest {

    @Test
    fun receivedTokenIsRegisteredOnce() {
        StandInServer.startOnce()
        val private = appPreferences("private")
        Robolectric.buildService(PushTokenService::class.java).create().get().onNewToken("push-token-student")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.logIn(STUDENT, STUDENT_PASSWORD)
        waitUntil("home") { activity.onHome }
        waitUntil("token registered") { private.getBoolean("push_token_key_is_registered") }
        assertTrue(private.getBoolean("push_token_received"))
    }
}
