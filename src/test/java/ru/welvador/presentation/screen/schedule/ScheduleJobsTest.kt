/*
 * Drives MainActivity end to end under Robolectric to check the timetable jobs: adding a group or
 * a lecturer, the update offer on opening, the exam session list and the new schedule mode. Before
 * every test, logIn takes the app's Kodein container, signs in and stores the student's own group.
 * A test may then rewrite and select that group through selectOwnGroup, and calls start
 * afterwards, because a freshly built activity reads those preferences when it is created. Helpers
 * find views by walking the window's view tree and poll with waitUntil and waitFor, since loads
 * finish later on the main looper. Assertions read back preferences, stored events and use case
 * results through the same Kodein instances the app uses.
 */
package ru.welvador.presentation.screen.schedule

import android.content.pm.ShortcutManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alamkanak.weekview.WeekView
import com.applandeo.materialcalendarview.CalendarView
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.zakariya.stickyheaders.SectioningAdapter
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.Updates
import ru.welvador.extensions.getCurrentStudyDay
import ru.welvador.extensions.getCurrentStudyWeek
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.appKodein
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.latestDialog
import ru.welvador.presentation.runFor
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.signIn
import ru.welvador.presentation.storeGroup
import ru.welvador.presentation.storedEvents
import ru.welvador.presentation.tapAt
import ru.welvador.presentation.texts
import ru.welvador.presentation.tree
import ru.welvador.presentation.waitUntil
import ru.welvador.presentation.screen.schedule.addlecturer.AddLecturerScheduleController
import ru.welvador.presentation.screen.schedule.addstudent.AddStudentScheduleController
import ru.welvador.presentation.screen.session.SessionAdapter
import ru.welvador.presentation.screen.session.SessionController
import ru.welvador.presentation.view.NonSwipeableViewPager
import ru.welvador.standin.StandInServer
import java.util.Calendar

/**
 * The timetable jobs (J5-J11) from the start: MainActivity under Robolectric, logged in to the stand-in server as
 * its student (token stored; her own group ИТ-201 stored, none selected), through the screens' own views and
 * controllers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ScheduleJobsTest {

    /**
     * Set in logIn before every test; the preference getters below resolve from it, so they only
     * work after logIn has run.
     */
    private lateinit var kodein: Kodein
    private lateinit var activity: MainActivity
    /**
     * A getter, so each read resolves the tagged Preferences again from the current container
     * instead of keeping one from an earlier test.
     */
    private val public get() = kodein.instance<Preferences>("public")
    private val private get() = kodein.instance<Preferences>("private")

    @Before
    fun logIn() {
        StandInServer.startOnce()
        // Taken after the server start and before signIn, so the preferences used by later
        // assertions come from the same container the app uses.
        kodein = appKodein()
        signIn(STUDENT, STUDENT_PASSWORD)
        // the timetable's refresh reads the user's info, which can't store a student's group itself (README)
        storeGroup("g-it-201")
    }

    // J5, J7, J8: "choose schedule" -> student -> faculty -> course -> group downloads, stores and shows it
    @Test
    fun addingAGroupStoresItsTimetableAndShowsTodayOpen() {
        // Builds the activity only now, after login and group storage, so it starts from that
        // state.
        start()
        textView("Выбрать расписание").performClick()
        // Position 0 of the choice dialog's list is the student path; the lecturer test clicks
        // position 1.
        alertDialog().listView.performItemClick(null, 0, 0)

        // waitFor keeps polling until the cast succeeds, so the add screen has replaced the
        // timetable before any spinner is looked up.
        waitFor("the group add screen") { activity.homeScreen as? AddStudentScheduleController }
        // Each spinner fills only after the previous choice, so the three selections must run in
        // this order.
        select(R.string.add_schedule_faculty_prompt, "Институт информационных технологий")
        select(R.string.add_schedule_course_prompt, "2")
        select(R.string.add_schedule_group_prompt, "202 (Очная)")
        button("Добавить").performClick()

        // Both conditions are needed: the controller alone can still show the previous title while
        // the new group loads.
        waitUntil("back on the timetable of ИТ-202") { activity.homeScreen is ScheduleController && toolbarTitle() == "ИТ-202" }
        assertEquals("g-it-202", public.getString("group_id"))
        // Two events are expected in the stored timetable of g-it-202.
        assertEquals(2, storedEvents("g-it-202").size)
        // The group id is also the id of the dynamic shortcut the app registers for it.
        assertTrue(activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts.any { it.id == "g-it-202" })
        // week tabs on the current week, where only today's day is open
        val controller = activity.homeScreen as ScheduleController
        val weeks = view<NonSwipeableViewPager>()
        assertEquals(View.VISIBLE, weeks.visibility)
        // Study weeks are numbered from 1 and pages from 0, so week 1 maps to page 0 and week 2 to
        // page 1.
        assertEquals(Calendar.getInstance().getCurrentStudyWeek().value - 1, weeks.currentItem)
        val days = if (weeks.currentItem == 0) controller.firstWeekDays else controller.secondWeekDays
        // The shown page's first child is its RecyclerView, whose adapter supports collapsing
        // sections, one section per day.
        val sections = (((weeks.getChildAt(weeks.currentItem) as ViewGroup).getChildAt(0) as RecyclerView).adapter as SectioningAdapter)
        val today = Calendar.getInstance().getCurrentStudyDay()
        // Section i must be collapsed exactly when its day is not today; with days Mon, Tue, Wed
        // and today Tue, the expected list is [true, false, true].
        assertEquals(days.map { it.day != today }, days.indices.map { sections.isSectionCollapsed(it) })
    }

    // J9: lecturer via faculty -> department -> lecturer
    @Test
    fun addingALecturerStoresHisTimetable() {
        start()
        textView("Выбрать расписание").performClick()
        // Position 1 of the choice dialog is the lecturer path.
        alertDialog().listView.performItemClick(null, 1, 1)
        waitFor("the lecturer add screen") { activity.homeScreen as? AddLecturerScheduleController }
        select(R.string.add_schedule_faculty_prompt, "Институт информационных технологий")
        select(R.string.add_schedule_department_prompt, "Кафедра программирования")
        select(R.string.add_schedule_lecturer_prompt, "Соколов Игорь Викторович")
        button("Добавить").performClick()

        // Only the surname is checked, because the toolbar title may carry more than the name.
        waitUntil("back on the lecturer's timetable") { activity.homeScreen is ScheduleController && toolbarTitle().startsWith("Соколов") }
        assertEquals("LECTURER", public.getString("schedule_type"))
        // The use cases return deferred results, so runBlocking waits for await outside a
        // coroutine.
        val lecturer = runBlocking {
            kodein.instance<UseCase<Lecturer>>("get_lecturer_details_by_id")(Bundle().apply { putString("lecturer_id", "l-sokolov") }).await()
        }
        // The same query runs twice: with local = true it reads what was stored, with false what
        // the server serves; the destructuring gives stored first and served second.
        val (stored, served) = listOf(true, false).map { local ->
            runBlocking {
                kodein.instance<UseCase<List<LecturerEvent>>>("get_lecturer_schedule")(Bundle().apply {
                    putParcelable("lecturer", lecturer); putBoolean("local", local)
                }).await().map { it.id }.toSet()
            }
        }
        assertEquals(served, stored)
        // Without this check, two empty sets would also pass the equality above.
        assertTrue(stored.isNotEmpty())
    }

    // J10: a timetable changed on the server since it was stored is offered on opening, and yes applies it
    @Test
    fun changedTimetableIsOfferedAndAppliedOnYes() {
        // Stores the group with its first event removed, so the store holds 7 events while the
        // server has 8, which is the change the dialog offers.
        selectOwnGroup { events -> events.drop(1) } // what was stored before the server's change
        start()
        val dialog = alertDialog()
        // The update dialog's message must name the changed group.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("ИТ-201"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // 8 is the full served timetable; 7 before the update plus the dropped event.
        waitUntil("the update stored") { storedEvents("g-it-201").size == 8 }
        // Polls the update check until it reports no changed group, proving the applied update
        // cleared it.
        waitUntil("no update left") { runBlocking { kodein.instance<UseCase<Updates>>("check_updates")().await() }.groups.isEmpty() }
    }

    // J10, "don't ask again": the change is kept off the screen at the next opening too
    @Test
    fun dontAskAgainKeepsTheUpdateDialogAway() {
        selectOwnGroup { events -> events.drop(1) }
        start()
        // The neutral button is "don't ask again"; it writes false to the flag read below, whose
        // default is true.
        alertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitUntil("the choice stored") { !public.getBoolean("do_not_show_again_update_dialog", true) }

        // A second activity, built the same way, tests the next opening.
        start()
        waitFor("the schedule screen") { activity.homeScreen as? ScheduleController }
        // Gives the update check time to show a dialog, so the null check below is not passing
        // only because nothing has run yet.
        runFor(500)
        assertEquals(null, latestDialog())
        // Still 7 events: refusing the dialog never applied the server's version.
        assertEquals(7, storedEvents("g-it-201").size)
    }

    // J11: exam session events grouped by term, the current term open
    @Test
    fun sessionListsEventsByTermWithTheCurrentOneOpen() {
        selectOwnGroup()
        // Written before start, so the new activity reads the false value when it is created.
        private.editor().use { putBoolean("session_event_list_is_empty", false) }
        start()
        waitFor("the schedule screen") { activity.homeScreen as? ScheduleController }
        // Opens the session screen through the navigation drawer's menu item without opening the
        // drawer.
        activity.findViewById<NavigationView>(R.id.home_navigation).menu.performIdentifierAction(R.id.home_drawer_session, 0)

        val session = waitFor("the session screen") { activity.homeScreen as? SessionController }
        waitUntil("terms loaded") { session.sessionTerms.isNotEmpty() }
        // The served session events belong to terms 2 and 3 only.
        assertEquals(setOf(2, 3), session.sessionTerms.map { it.termNumber }.toSet())
        val sections = view<RecyclerView> { it.adapter is SessionAdapter }.adapter as SectioningAdapter
        // Only term 3 stays open; for terms [2, 3] the expected collapsed list is [true, false].
        assertEquals(session.sessionTerms.map { it.termNumber != 3 }, session.sessionTerms.indices.map { sections.isSectionCollapsed(it) })
        // The term's header counts its exams, here two of them.
        waitUntil("the exams counted in the term's header") { "2 экзамена" in activity.window.decorView.texts }
    }

    // J6: new schedule mode: day pager on today, week calendar, a tapped pair shows its details
    @Test
    fun newModeShowsDayPagerWeekCalendarAndPairDetails() {
        selectOwnGroup()
        // Switches to the new mode and writes false to the update-dialog flag, so no update dialog
        // covers the pager.
        public.editor().use { putBoolean("use_new_schedule", true); putBoolean("do_not_show_again_update_dialog", false) }
        start()
        val schedule = waitFor("the schedule screen") { activity.homeScreen as? ScheduleController }
        waitUntil("days loaded") { schedule.scheduleDays.isNotEmpty() }
        // The day pager is the ViewPager that is not the week-tab NonSwipeableViewPager.
        val pager = view<ViewPager> { it !is NonSwipeableViewPager }
        assertEquals(View.VISIBLE, pager.visibility)
        // the page shown is the first day from today on
        val today = Calendar.getInstance().apply { listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { set(it, 0) } }
        // The shown day is today or later, and the day before it in the list is earlier than
        // today; so the pager sits on the first day from today on.
        assertFalse(schedule.scheduleDays[pager.currentItem].date.before(today))
        assertTrue(pager.currentItem == 0 || schedule.scheduleDays[pager.currentItem - 1].date.before(today))

        // The bottom menu item swaps the day pager for the week calendar.
        view<BottomNavigationView>().findViewById<View>(R.id.schedule_bottom_menu_item_week_toggle).performClick()
        val week = view<WeekView<*>>()
        // Waiting for a positive width matters: tapUntilDialog steps by width / 16, and a step of
        // 0 makes the range throw.
        waitUntil("the week calendar shown") { week.visibility == View.VISIBLE && pager.visibility == View.GONE && week.width > 0 }
        // A tap lands on a pair only where one is drawn, so the grid is scanned instead of hitting
        // fixed coordinates.
        tapUntilDialog(week)
        val details = alertDialog()
        // The details dialog's title is the pair's time range, such as two HH:MM times joined by "
        // - ".
        assertTrue(details.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.matches(Regex("\\d\\d:\\d\\d - \\d\\d:\\d\\d")))
        view<BottomNavigationView>().findViewById<View>(R.id.schedule_bottom_menu_item_calendar).performClick()
        // The calendar item opens a dialog that holds a CalendarView somewhere in its view tree.
        waitUntil("the date picker") { latestDialog()!!.window!!.decorView.tree().any { it is CalendarView } }
    }

    // ---- helpers

    private fun start() {
        // setup runs the activity through create, start and resume; each call replaces the
        // previous activity held by the test.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The student's own group, stored again (the timetable changed by [change]) and selected. */
    private fun selectOwnGroup(change: (List<StudentEvent>) -> List<StudentEvent> = { it }) {
        // Defaults to storing the group unchanged; the tests pass drop(1) to store an older
        // version.
        storeGroup("g-it-201", edit = change)
        // Makes the stored group the selected student timetable, which the next start opens.
        public.editor().use { putString("schedule_type", "STUDENT"); putString("group_id", "g-it-201") }
    }

    /**
     * Returns the value seen on the poll that ended the wait, so callers get the found object
     * without looking it up again.
     */
    private fun <T : Any> waitFor(what: String, value: () -> T?): T {
        var result: T? = null
        waitUntil(what) { value().also { result = it } != null }
        return result!!
    }

    /**
     * Waits until the latest dialog is an AlertDialog, which also covers dialogs shown after a
     * delay.
     */
    private fun alertDialog(): AlertDialog = waitFor("a dialog") { latestDialog() as? AlertDialog }

    /**
     * Walks the tree again on each call, so views added since the last call are found.
     */
    private fun views(): List<View> = activity.window.decorView.tree()

    /**
     * Does not wait: first throws when no view of the type matches at that moment.
     */
    private inline fun <reified T : View> view(crossinline matches: (T) -> Boolean = { true }): T =
        views().filterIsInstance<T>().first { matches(it) }

    /**
     * Case is ignored and hidden views are skipped, so a same-text view on a covered screen is not
     * picked.
     */
    private fun textView(text: String) = waitFor(text) { views().filterIsInstance<TextView>().firstOrNull { it.text.toString().equals(text, true) && it.isShown } }

    /**
     * Waits for the button to be enabled as well, since it can be shown before a choice is
     * complete.
     */
    private fun button(text: String) = waitFor(text) { views().filterIsInstance<Button>().firstOrNull { it.text.toString().equals(text, true) && it.isEnabled } }

    /**
     * An empty string when no toolbar is shown or its title is null, so callers can compare
     * without null checks.
     */
    private fun toolbarTitle() = views().filterIsInstance<Toolbar>().firstOrNull { it.isShown }?.title?.toString().orEmpty()

    /**
     * Picks an item of the spinner whose prompt is [prompt], once it lists [item] (the spinner reports it on its next
     * layout). A spinner reports a selection more than once, so a list can be loaded twice and the later load can
     * reset a choice made in between: the choice is made again until it stays.
     */
    private fun select(prompt: Int, item: String) {
        // Spinners are told apart only by their prompt text.
        val label = activity.getString(prompt)
        // At most five rounds of select, settle and check.
        repeat(5) {
            // The spinner counts only when its adapter already lists the item; a null adapter
            // counts as zero items.
            val spinner = waitFor("$item in $label") {
                views().filterIsInstance<AppCompatSpinner>().firstOrNull { spinner ->
                    spinner.prompt == label && (0 until (spinner.adapter?.count ?: 0)).any { spinner.adapter.getItem(it) == item }
                }
            }
            // Selects the item by its position in the adapter.
            spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == item })
            // Gives a second load of the list time to happen, since it can reset the choice just
            // made.
            runFor(500)
            // Done once the choice survived the wait.
            if (spinner.selectedItem == item) return
        }
        fail("$item does not stay selected in $label")
    }

    /** Taps the week calendar over its grid until a pair's details open. */
    private fun tapUntilDialog(week: View) {
        // The latest dialog before tapping, so a new one is told apart by identity.
        val before = ShadowDialog.getLatestDialog()
        // Scans from an eighth of the width in steps of a sixteenth, and from a tenth of the
        // height in steps of 20 px; for a width of 1080 the x values are 135, 202, 269 and so on.
        for (x in week.width / 8 until week.width step week.width / 16) for (y in week.height / 10 until week.height step 20) {
            week.tapAt(x.toFloat(), y.toFloat())
            // Runs the main looper's pending work so the tap's click handler shows its dialog
            // before the check.
            shadowOf(Looper.getMainLooper()).idle()
            // A different dialog object means the tap hit a pair.
            if (ShadowDialog.getLatestDialog() !== before) return
        }
        fail("no pair in the week calendar")
    }
}
