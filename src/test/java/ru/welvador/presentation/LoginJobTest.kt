/*
 * Runs two login tests against the server from StandInServer. With the right password, the student
 * reaches home with the schedule shown and a token in the private preferences. A wrong password
 * leaves the login screen on top with the unauthorized message and an empty password field.
 */
package ru.welvador.presentation

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.standin.StandInServer

/** J2: log in against the stand-in's login server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    @Before
    fun standIn() {
        // The second test builds the activity itself instead of going through startAndLogIn, so
        // the server has to be started here.
        StandInServer.startOnce()
    }

    @Test
    fun studentReachesHomeWithTheDrawer() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        assertEquals(SCHEDULE, activity.homeScreenTag)
        assertTrue(activity.findViewById<View>(R.id.home_navigation) != null)
        assertTrue(appPreferences("private").getString("welvador_token_key").isNotEmpty())
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheError() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.logIn(STUDENT, "wrong")
        waitUntil("error message") { activity.snackbarText != null }
        assertEquals(activity.getString(R.string.error_unauthorized), activity.snackbarText)
        assertEquals(LOGIN, activity.topTag)
        // The password field is cleared after the failed attempt.
        assertEquals("", activity.findViewById<EditText>(R.id.login_password).text.toString())
    }
}
