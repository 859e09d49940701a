package ru.welvador.presentation.screen.schedule.settings

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentEvent
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.all
import ru.welvador.presentation.appKodein
import ru.welvador.presentation.appPreferences
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.waitUntil
import ru.welvador.presentation.logIn
import ru.welvador.presentation.screen.schedule.ScheduleController
import ru.welvador.standin.StandInServer
import java.time.Duration

/** Helpers of the schedule settings and editor job tests: they drive the real MainActivity against the stand-in. */

/** Runs the main looper for a moment (layout passes and posted work). */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

private val kodein get() = appKodein()

val publicPreferences: Preferences get() = appPreferences("public")

val MainActivity.content: ViewGroup get() = findViewById(R.id.home_content)

/** Started as on a new install, logged in as the stand-in's student: group ИТ-201 is stored and shown. */
fun startAsStudent(): MainActivity {
    StandInServer.startOnce()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.logIn(STUDENT, STUDENT_PASSWORD)
    waitUntil("timetable") { activity.homeScreen is ScheduleController && storedGroups().isNotEmpty() }
    return activity
}

fun storedGroups(): List<Group> = runBlocking {
    kodein.instance<UseCase<List<Group>>>("get_group_list")(Bundle().apply { putBoolean("local", true) }).await()
}

fun storedEvents(groupId: String): List<StudentEvent> = runBlocking {
    kodein.instance<UseCase<List<StudentEvent>>>("get_student_schedule")(Bundle().apply {
        putParcelable("group", storedGroups().first { it.id == groupId })
        putBoolean("local", true)
    }).await()
}

/** Downloads a group's timetable from the stand-in and stores it through the app's use cases, changed by [edit]. */
fun storeGroup(groupId: String, isModified: Boolean = false, edit: (List<StudentEvent>) -> List<StudentEvent> = { it }) = runBlocking {
    val faculty = kodein.instance<UseCase<List<Faculty>>>("get_faculty_list")().await().first { it.id == "f-it" }
    val group = storedGroups().firstOrNull { it.id == groupId }
        ?: kodein.instance<UseCase<List<Group>>>("get_group_list_by_faculty")(Bundle().apply { putParcelable("faculty", faculty) }).await().first { it.id == groupId }
    val events = kodein.instance<UseCase<List<StudentEvent>>>("get_student_schedule")(Bundle().apply { putParcelable("group", group) }).await()
    kodein.instance<UseCase<Unit>>("save_student_schedule")(Bundle().apply {
        putParcelable("group", group)
        putBoolean("is_modified", isModified)
        putParcelableArrayList("student_event_list", ArrayList(edit(events)))
    }).await()
}

/** Schedule settings, opened from the timetable's toolbar menu. */
fun MainActivity.openSettings() {
    findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.schedule_menu_item_settings, 0)
    waitUntil("schedule settings") { homeScreen is ScheduleSettingsController && groupRows().isNotEmpty() }
}

/** The toolbar's back arrow. */
fun MainActivity.navigateUp() = findViewById<Toolbar>(R.id.toolbar).all<android.widget.ImageButton>().first().performClick()

fun MainActivity.groupRows(): List<ScheduleGroupItemView> = content.all<ScheduleGroupItemView>()

fun MainActivity.groupRow(name: String): ScheduleGroupItemView = groupRows().first { it.titleText.text.startsWith("$name ") }

val ScheduleGroupItemView.groupName: String get() = titleText.text.toString().substringBefore(" (")

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun Dialog.texts(): List<String> = window!!.decorView.all<TextView>().map { it.text.toString() }
