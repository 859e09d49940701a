/*
 * Exercises the schedule editor (J14) through MainActivity. openEditor signs in, opens settings,
 * taps ИТ-201's edit button, confirms the first term part and waits until Monday's first card has
 * text. Tests find editor rows by id in the content view, read the controller's scheduleDayMap for
 * the editor's state, and save through the shown floating button before checking stored events.
 * Drags use no gesture: drag builds the ScheduleEditDragItemData the editor carries and calls the
 * target's registered OnDragListener directly, in the start, enter, drop and end order the system
 * uses.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.content.DialogInterface
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.drawable.ActiveAngleDrawable
import ru.welvador.presentation.screen.schedule.ScheduleController
import ru.welvador.presentation.screen.schedule.settings.ScheduleSettingsController
import ru.welvador.presentation.all
import ru.welvador.presentation.screen.schedule.settings.content
import ru.welvador.presentation.screen.schedule.settings.groupRow
import ru.welvador.presentation.screen.schedule.settings.navigateUp
import ru.welvador.presentation.screen.schedule.settings.openSettings
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.latestDialog
import ru.welvador.presentation.runFor
import ru.welvador.presentation.startAndLogIn
import ru.welvador.presentation.storedEvents
import ru.welvador.presentation.texts
import ru.welvador.presentation.waitUntil
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditDragItemData
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import java.lang.ref.WeakReference

/** J14: the schedule editor, opened from schedule settings for ИТ-201, 3rd term, part 1, first subgroup. */
@RunWith(RobolectricTestRunner::class)
class ScheduleEditorJobTest {

    /**
     * Set by openEditor, which every test calls first.
     */
    private lateinit var activity: MainActivity

    private fun openEditor() {
        activity = startAndLogIn(STUDENT, STUDENT_PASSWORD)
        activity.openSettings()
        activity.groupRow("ИТ-201").editButton.performClick()
        waitUntil("term part dialog") { latestDialog() != null }
        val dialog = latestDialog() as AlertDialog
        // The dialog holds a single spinner; position 0 is the term part named in the trailing
        // comment.
        dialog.window!!.decorView.all<Spinner>().single().setSelection(0)   // 3 семестр, часть 1 (подгруппа 1)
        // Lets the selection settle before the dialog is confirmed.
        runFor(300)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the first card's text as well, because the controller is shown before its
        // pairs are filled in.
        waitUntil("editor") { activity.homeScreen is ScheduleEditorController && pairRow(1, 1).firstWeekLayout.subjectText.text.isNotEmpty() }
    }

    /**
     * Casts on every read, so it throws if another screen is shown.
     */
    private val editor get() = activity.homeScreen as ScheduleEditorController

    /** The editor's row of a day (1 = Monday) and pair number. */
    private fun pairRow(day: Int, pair: Int): ScheduleEditItemView {
        // Each day's page has as its id the absolute hash code of "item " plus the day, so the
        // same derivation finds it; single throws if no page or more than one matches.
        val page = activity.content.all<HorizontalTranslationScrollView>().single { it.id == "item $day".hashCode().let(Math::abs) }
        // Rows are in pair order, so pair 1 is index 0.
        return page.all<ScheduleEditItemView>()[pair - 1]
    }

    /**
     * Reads the controller's model rather than the views; getValue throws for a missing day, and a
     * null item or name means the slot is empty in that week.
     */
    private fun subject(day: Int, pair: Int, week: WeekNumber) = editor.scheduleDayMap.getValue(day)[pair - 1]
        .let { if (week == WeekNumber.FIRST) it.firstWeekItem else it.secondWeekItem }?.subjectName

    private fun View.dragListener(): View.OnDragListener {
        // View offers no getter for its drag listener, so reflection reads it from the holder
        // returned by the private getListenerInfo.
        val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(this)
        return info.javaClass.getDeclaredField("mOnDragListener").apply { isAccessible = true }.get(info) as View.OnDragListener
    }

    /** A drag of the first-week card of Monday's [pair] delivered to [target]: the listeners see what the system would send. */
    private fun drag(pair: Int, target: View, drop: () -> Pair<Float, Float>) {
        val source = pairRow(1, pair)
        // Carries Monday's pair as its first-week item, with a weak reference to the card the drag
        // starts from.
        val data = ScheduleEditDragItemData(ScheduleEditTimeItem(editor.scheduleDayMap.getValue(1)[pair - 1], WeekNumber.FIRST), WeakReference(source.firstWeekLayout))
        // Builds each event with obtain and the drag data, then hands it straight to the target's
        // listener.
        fun send(action: Int, x: Float = 0f, y: Float = 0f) =
            target.dragListener().onDrag(target, DragEvent.obtain(action, x, y, 0f, 0f, 0, data, null, null, null, null, true))
        send(DragEvent.ACTION_DRAG_STARTED)
        send(DragEvent.ACTION_DRAG_ENTERED)
        // The drop point is computed again until its x is positive, meaning the drop targets shown
        // on drag start have been laid out.
        waitUntil("drop targets laid out") { drop().first > 0 }
        drop().let { (x, y) -> send(DragEvent.ACTION_DROP, x, y) }
        send(DragEvent.ACTION_DRAG_ENDED)
    }

    private fun editDialog(day: Int, pair: Int): AlertDialog {
        // Tapping a first-week card opens that slot's edit dialog.
        pairRow(day, pair).firstWeekLayout.performClick()
        waitUntil("edit dialog") { latestDialog() != null }
        return latestDialog() as AlertDialog
    }

    /**
     * All EditText views of the dialog in layout order, so index 0 is the subject and index 1 the
     * room.
     */
    private val AlertDialog.fields get() = window!!.decorView.all<EditText>()   // subject, room, building, last, first, middle name

    @Test
    fun editsAreSavedAndShownOnTheTimetable() {
        openEditor()

        // Monday's lecture (both weeks) dragged by its first-week card onto the free third pair, both weeks
        val target = pairRow(1, 3)
        // left and top are relative to the row, which is the view the drop is sent to, so this is
        // the centre of its both-weeks drop area.
        drag(1, target) { target.bothWeekTargetLayout.run { (left + width / 2).toFloat() to (top + height / 2).toFloat() } }
        // The lecture now fills pair 3 in both weeks, and its old slot is empty in the second week
        // too.
        assertEquals("Программирование", subject(1, 3, WeekNumber.SECOND))
        assertEquals(null, subject(1, 1, WeekNumber.SECOND))

        // Monday's lab (first week) dropped on the delete corner
        val corner = activity.content.all<TextView>().single { it.text == activity.getString(R.string.delete) }
            .parent.parent as View
        // The delete corner is recognised by its label, and its first child must show the active
        // angle background.
        assertTrue((corner as android.view.ViewGroup).getChildAt(0).background is ActiveAngleDrawable)
        // A drop at (1, 1) lands inside the delete corner.
        drag(2, corner) { 1f to 1f }
        assertEquals(null, subject(1, 2, WeekNumber.FIRST))

        // a pair added on Tuesday's free second pair, first week
        editDialog(2, 2).run {
            fields[0].setText("Английский язык"); fields[1].setText("105")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Tuesday's lecture renamed
        editDialog(2, 1).run {
            // The dialog opens with the current subject filled in.
            assertEquals("Математический анализ", fields[0].text.toString())
            fields[0].setText("Высшая математика")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Wednesday's practice (both weeks) deleted in its dialog for the first week, which then closes
        editDialog(3, 3).run {
            // Deleting closes the dialog at once, with no confirmation.
            window!!.decorView.all<Button>().single { it.text == activity.getString(R.string.schedule_editor_delete) }.performClick()
            assertFalse(isShowing)
        }
        waitUntil("cards") { pairRow(2, 1).firstWeekLayout.subjectText.text == "Высшая математика" && pairRow(2, 2).firstWeekLayout.subjectText.text == "Английский язык" }

        // Only the shown floating button is clicked, as more than one is in the tree.
        activity.content.all<FloatingActionButton>().single { it.isShown }.performClick()
        waitUntil("saved, back in settings") { activity.homeScreen is ScheduleSettingsController }
        // Term 3, part 1 only, formatted as day.pair, week and subject, for example "2.2 FIRST
        // Английский язык".
        val saved = storedEvents("g-it-201").filter { it.termNumber == 3 && it.termPart.value == 1 }
            .map { "${it.weekDay}.${it.pairNumber} ${it.weekNumber} ${it.subjectName}" }
        // Deleting the first week of the both-weeks practice leaves its second week, so 3.3 now
        // reads SECOND.
        assertTrue(saved.toString(), saved.containsAll(listOf(
            "1.3 BOTH Программирование", "2.1 BOTH Высшая математика", "2.2 FIRST Английский язык", "3.3 SECOND Математический анализ"
        )))
        // The moved lecture, the deleted lab and the old both-weeks practice must all be gone.
        assertFalse(saved.toString(), saved.any { it.startsWith("1.1 ") || it.startsWith("1.2 FIRST") || it.startsWith("3.3 BOTH") })

        // the timetable shows them: Tuesday opened in each week page
        activity.navigateUp()
        // The timetable reloads after navigating up, so the subjects are polled instead of read
        // once.
        waitUntil("Tuesday on the timetable") {
            activity.homeScreen is ScheduleController && tuesdaySubjects().containsAll(listOf("Высшая математика", "Английский язык"))
        }
    }

    /** The subjects shown under Tuesday on the timetable, opening Tuesday where it is closed. */
    private fun tuesdaySubjects(): List<String> =
        activity.content.all<ViewPager>().filter { it.visibility == View.VISIBLE }.flatMap { pager ->
            (0 until pager.childCount).flatMap { page ->
                val texts = pager.getChildAt(page).all<TextView>()
                // The day's header text starts with the day name.
                val tuesday = texts.firstOrNull { it.text.startsWith("Вторник") }
                val subjects = texts.filter { it.id == R.id.schedule_item_pair_subject }.map { it.text.toString() }
                // Clicks the header only while the renamed subject is missing, so later polls do
                // not close the day again.
                if (tuesday != null && subjects.none { it == "Высшая математика" }) (tuesday.parent as View).performClick()
                // Returns the subjects found before the click; the next poll sees the opened day.
                subjects
            }
        }

    @Test
    fun leavingWithUnsavedEditsAsks() {
        openEditor()
        // Snapshot taken before any edit, to compare after leaving without saving.
        val before = storedEvents("g-it-201")
        editDialog(3, 3).run {
            window!!.decorView.all<Button>().single { it.text == activity.getString(R.string.schedule_editor_delete) }.performClick()
        }

        // Back with unsaved changes must ask before leaving.
        activity.onBackPressed()
        val ask = latestDialog() as AlertDialog
        assertTrue(ask.window!!.decorView.texts.contains(activity.getString(R.string.schedule_editor_confirm_exit_title)))
        // The editor stays open while the question is shown.
        assertTrue(activity.homeScreen is ScheduleEditorController)
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()   // don't save
        waitUntil("left the editor") { activity.homeScreen is ScheduleSettingsController }
        // Compared as sets, so a reordered store still counts as unchanged.
        assertEquals(before.toSet(), storedEvents("g-it-201").toSet())
    }
}
