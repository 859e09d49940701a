/*
 * Logs in as the student before each test and drives home's NavigationView and its back handling.
 * One test walks every drawer item and waits for home's child router to show the matching tag.
 * Another opens the drawer and checks that back first closes it, then shows an exit hint, then
 * finishes the activity. The last checks that the notifications item's title carries the unread
 * count stored in the public preferences.
 */
package ru.welvador.presentation

import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.presentation.screen.home.HomeContract

/** J4 (drawer and back) and J29 (unread count in the drawer) on home. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {

    private lateinit var activity: MainActivity

    @Before
    fun logInAsStudent() {
        activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
    }

    private val navigation get() = activity.findViewById<NavigationView>(R.id.home_navigation)

    @Test
    fun eachDrawerItemOpensItsScreen() {
        val screens = listOf(
            R.id.home_drawer_session to SESSION, R.id.home_drawer_survey to SURVEY_TYPES,
            R.id.home_drawer_map to MAP, R.id.home_drawer_feed to FEED, R.id.home_drawer_user to USER,
            R.id.home_drawer_notification to NOTIFICATION_LIST, R.id.home_drawer_settings to SETTINGS,
            R.id.home_drawer_about to ABOUT, R.id.home_drawer_schedule to SCHEDULE
        )
        // Items are opened in list order on the same activity, so each wait also proves that the
        // previous screen was replaced.
        for ((item, screen) in screens) {
            // performIdentifierAction returns false when no item has that id or nothing handles
            // it.
            assertTrue(navigation.menu.performIdentifierAction(item, 0))
            waitUntil(screen) { activity.homeScreenTag == screen }
        }
    }

    @Test
    fun backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() {
        val home = activity.topController as HomeContract.Controller
        home.onNavigationPressed(false)
        // The drawer only moves while it is drawn, so every turn draws a frame before checking.
        waitUntil("drawer open") { activity.drawFrame(); home.view.isDrawerOpen() }

        activity.onBackPressed()
        waitUntil("drawer closed") { activity.drawFrame(); !home.view.isDrawerOpen() }
        activity.onBackPressed()
        // The second back, with the drawer already closed, does not finish the activity; it shows
        // the snackbar hint first.
        waitUntil("exit hint") { activity.snackbarText == activity.getString(R.string.notification_back_press) }
        assertFalse(activity.isFinishing)
        // A third press right after the hint, well within its window, finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun drawerShowsTheUnreadCount() {
        val item = navigation.menu.findItem(R.id.home_drawer_notification)
        // The count in brackets is added to the title only after it is loaded, so the wait looks
        // for the opening bracket.
        waitUntil("unread count") { item.title.toString().contains("(") }
        val count = appPreferences("public").getInt("unread_notifications_count")
        assertTrue(count > 0)
        assertEquals(activity.getString(R.string.home_drawer_notification) + " ($count)", item.title.toString())
    }
}
