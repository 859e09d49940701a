package ru.welvador.presentation

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J30: a push token the device received is registered with the server when home opens. */
@RunWith(RobolectricTestRunner::class)
class PushTokenJobTest {

    @Test
    fun receivedTokenIsRegisteredOnce() {
        val private = appPreferences("private")
        // The app has no push service of its own: the token is stored as one would store it
        private.editor().putString("push_token_key", "push-token-student").apply()

        startAndLogIn(STUDENT, STUDENT_PASSWORD)
        waitUntil("token registered") { private.getBoolean("push_token_key_is_registered") }
        assertTrue(private.getBoolean("push_token_received"))
    }
}
