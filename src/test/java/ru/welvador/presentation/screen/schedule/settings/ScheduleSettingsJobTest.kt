/*
 * Covers schedule settings (J12 and J13). After startAndLogIn a second group is stored, settings
 * are opened from the timetable's toolbar, and rows are found and clicked through the SettingsJobs
 * helpers. mondayCounts reads the timetable back by taking, on each visible week page, the text
 * that follows the Monday header. publicPreferences, storedGroups and storedEvents show what the
 * settings screen wrote.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.all
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.latestDialog
import ru.welvador.presentation.screen.schedule.ScheduleController
import ru.welvador.presentation.startAndLogIn
import ru.welvador.presentation.storeGroup
import ru.welvador.presentation.storedEvents
import ru.welvador.presentation.storedGroups
import ru.welvador.presentation.tapAt
import ru.welvador.presentation.texts
import ru.welvador.presentation.waitUntil

/** J12 and J13: schedule settings from the timetable, with two stored group timetables. */
@RunWith(RobolectricTestRunner::class)
class ScheduleSettingsJobTest {

    /** The pair counts of Monday, one per week page of the timetable. */
    private fun MainActivity.mondayCounts(): List<String> =
        content.all<ViewPager>().filter { it.visibility == View.VISIBLE }.flatMap { pager ->
            (0 until pager.childCount).mapNotNull { page ->
                val texts = pager.getChildAt(page).texts
                // The text right after the Monday header, such as "2 пары"; the list is sorted, so
                // the order of pages does not matter.
                texts.getOrNull(texts.indexOfFirst { it.startsWith("Понедельник") } + 1)
            }
        }.sorted()

    /** A finger's tap on the middle of [view], given to the window as the touch screen gives it. */
    private fun MainActivity.tap(view: View) {
        // Window coordinates, since the tap is given to the decor view rather than to the row
        // itself.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        window.decorView.tapAt(at[0] + view.width / 2f, at[1] + view.height / 2f)
    }

    @Test
    fun listsBothPicksTheCurrentOneAndSwitchesTheSubgroup() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        storeGroup("g-it-202")
        // The stored second group must not change the shown timetable: Monday still has 2 pairs in
        // each week.
        waitUntil("Monday of both weeks") { activity.mondayCounts() == listOf("2 пары", "2 пары") }

        activity.openSettings()
        // Both rows are listed, ordered by group name.
        assertEquals(listOf("ИТ-201", "ИТ-202"), activity.groupRows().map { it.groupName })
        // The visible select mark shows the current group.
        assertEquals(View.VISIBLE, activity.groupRow("ИТ-201").selectView.visibility)

        // the row is tapped as a finger taps it: the row lets the touch through to its main view
        activity.tap(activity.groupRow("ИТ-202").mainView)
        waitUntil("ИТ-202 current") {
            // The tap must both store the new group id and move the select mark.
            publicPreferences.getString("group_id") == "g-it-202" && activity.groupRow("ИТ-202").selectView.visibility == View.VISIBLE
        }
        assertEquals(View.GONE, activity.groupRow("ИТ-201").selectView.visibility)

        // ИТ-201 has pairs of the first and the second subgroup, so the subgroup switch shows
        activity.groupRow("ИТ-201").mainView.performClick()
        val subgroups = activity.findViewById<ViewGroup>(R.id.schedule_settings_subgroup_group)
        // The subgroup switch is shown only for the current group that has pairs of both
        // subgroups.
        waitUntil("ИТ-201 current, subgroups") { publicPreferences.getString("group_id") == "g-it-201" && subgroups.isShown }
        activity.findViewById<View>(R.id.schedule_settings_subgroup_one).performClick()
        // Subgroup one is stored as 1.
        assertEquals(1, publicPreferences.getInt("current_subgroup"))

        // back on the timetable the second subgroup's lab of the second week is gone
        activity.navigateUp()
        // Sorted counts: the second week drops to one pair for the first subgroup, while the first
        // week keeps two.
        waitUntil("timetable of the first subgroup") { activity.homeScreen is ScheduleController && activity.mondayCounts() == listOf("1 пара", "2 пары") }
    }

    @Test
    fun deletesAfterAConfirmationForAnEditedOneAndDownloadsOneAgain() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        // The full size, taken before the group is stored again with one event less.
        val full = storedEvents("g-it-201").size
        storeGroup("g-it-201") { it.drop(1) }          // stored from an older download: one pair missing
        storeGroup("g-it-202", isModified = true) { it.drop(1) }   // edited in the editor
        activity.openSettings()
        // An edited timetable's title carries " *".
        assertTrue(activity.groupRow("ИТ-202").titleText.text.contains(" *"))

        // not edited: downloaded again without a question
        activity.groupRow("ИТ-201").updateButton.performClick()
        // The update brings the count back to the full size.
        waitUntil("ИТ-201 downloaded again") { storedEvents("g-it-201").size == full }

        activity.groupRow("ИТ-202").deleteButton.performClick()
        val title = activity.getString(R.string.schedule_settings_confirm_delete_title)
        // Polls until the latest dialog carries the delete confirmation's title.
        waitUntil("confirmation") { latestDialog()?.window?.decorView?.texts?.contains(title) == true }
        val confirm = latestDialog() as AlertDialog
        // Nothing is deleted before the confirmation.
        assertEquals(listOf("g-it-201", "g-it-202"), storedGroups().map { it.id }.sorted())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Both the store and the list must shrink to ИТ-201.
        waitUntil("ИТ-202 deleted") { storedGroups().map { it.id } == listOf("g-it-201") && activity.groupRows().size == 1 }
        // The remaining group is ИТ-201, which was not stored as modified.
        assertFalse(storedGroups().single().isModified.value)
    }
}
