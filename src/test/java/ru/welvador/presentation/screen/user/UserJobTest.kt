/*
 * Logs in, opens UserController from the drawer and checks the profile's name and e-mail texts at
 * once. It then polls until a shown view contains the contract number, since the contracts load
 * later.
 */
package ru.welvador.presentation.screen.user

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.all
import ru.welvador.presentation.androidView
import ru.welvador.presentation.openFromDrawer
import ru.welvador.presentation.startAndLogIn
import ru.welvador.presentation.texts
import ru.welvador.presentation.waitUntil

@RunWith(RobolectricTestRunner::class)
class UserJobTest {

    /** J22: the profile shows the stand-in student's names and e-mail, then the contracts it loads. */
    @Test
    fun profileShowsNamesEmailAndContracts() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        val profile = activity.openFromDrawer<UserController>(R.id.home_drawer_user).androidView

        // Counting matches requires each text exactly once, so a repeated name fails as a missing
        // one would.
        assertEquals(1, profile.texts.count { it == "Петрова А. А." })
        assertEquals(1, profile.texts.count { it == "petrova.aa@student.welvador.example" })
        waitUntil("contracts") { profile.all<TextView>().any { it.text.contains("Д-2023/201") && it.isShown } }
    }
}
