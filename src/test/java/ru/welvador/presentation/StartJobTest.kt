/*
 * Checks what a start does once a token is stored. A first login leaves the token and the chosen
 * group in the preferences, and a second activity goes straight home to the schedule. A third
 * activity, started with an OPEN_SCHEDULE intent that carries the group, must write back the
 * schedule type and group id that the test removed.
 */
package ru.welvador.presentation

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J1: a start with a stored token goes straight home; an OPEN_SCHEDULE intent selects a stored group. */
@RunWith(RobolectricTestRunner::class)
class StartJobTest {

    @Test
    fun storedTokenOpensHomeAndOpenScheduleSelectsTheGroup() {
        startAndLogIn(STUDENT, STUDENT_PASSWORD)
        val prefs = appPreferences("public")
        // The group that the first login left selected, read back to build the shortcut.
        val groupId = prefs.getString("group_id")

        // Second start: the token is stored, so splash goes straight to home
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("home on second start") { second.onHome && second.homeScreenTag == SCHEDULE }

        // A launcher shortcut for the stored group selects it again
        prefs.editor().use { delete("schedule_type"); delete("group_id") }
        val shortcut = Intent("ru.sususuonlinesu.OPEN_SCHEDULE")
            .putExtra("schedule_type", "STUDENT").putExtra("group_id", groupId)
        // The intent is passed in as the activity's starting intent, as a launcher shortcut would.
        val third = Robolectric.buildActivity(MainActivity::class.java, shortcut).setup().get()
        waitUntil("schedule from shortcut") { third.onHome && third.homeScreenTag == SCHEDULE }
        assertEquals("STUDENT", prefs.getString("schedule_type"))
        assertEquals(groupId, prefs.getString("group_id"))
    }
}
