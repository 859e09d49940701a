/*
 * Starts MainActivity with Robolectric, logs in through the real login screen and reaches the
 * app's Kodein graph to call its use cases directly. startAndLogIn is the usual entry: it starts
 * StandInServer, signs in, stores the student's groups, removes the token so that the activity
 * shows the login screen, then logs in through the UI. Every wait goes through waitUntil, which
 * advances the main looper's clock and sleeps so that other threads can finish. The router and tag
 * properties read Conductor's backstack to tell which screen is shown.
 */
package ru.welvador.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.github.salomonbrys.kodein.instance
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.welvador.App
import ru.welvador.data.user.UserApi
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.R
import ru.welvador.standin.StandInServer
import java.time.Duration

/** Helpers shared by the job tests: they drive the real MainActivity and wait on its looper. */

/**
 * Runs the main looper (100 ms of its clock a turn) while background work goes on, until [done] holds; a [done]
 * that throws (views it reads may not exist yet) counts as not yet, and its last failure is the timeout's cause.
 */
fun waitUntil(what: String = "condition", done: () -> Boolean) {
    var last: Throwable? = null
    // 600 turns, each with 100 ms of looper clock and 50 ms of real sleep, give 60 s of looper
    // time and at least 30 s of wall time before the wait fails.
    repeat(600) {
        // runCatching turns an exception from done into false for this turn and keeps it in last.
        // The first true returns at once, before any more looper time passes.
        if (runCatching(done).onFailure { last = it }.getOrDefault(false)) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The real sleep lets work on other threads, such as network calls, move on; idling the
        // looper alone would not give them time.
        Thread.sleep(50)
    }
    // If done never held, the last exception it threw becomes the cause, or null if it only ever
    // returned false.
    throw AssertionError("timed out waiting for $what", last)
}

/** Lets background work and the main looper run for about [millis] (layout passes, posted work, downloads). */
fun runFor(millis: Long) = repeat((millis / 100).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(50)
}

/** Draws the window once, as a frame would (DrawerLayout moves its drawer only while it is drawn). */
fun MainActivity.drawFrame() {
    val decor = window.decorView
    // A decor with zero size, before layout, would make createBitmap throw, so each side is at
    // least 1 pixel.
    decor.draw(Canvas(Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)))
}

/**
 * The activity keeps its router in a private field named router, which is read by reflection;
 * renaming that field breaks every helper that depends on it.
 */
val MainActivity.router: Router
    get() = MainActivity::class.java.getDeclaredField("router").apply { isAccessible = true }.get(this) as Router

/** The tag of the controller on top of the activity's router. */
val MainActivity.topTag: String? get() = router.backstack.lastOrNull()?.tag()

/**
 * Null while the backstack is empty.
 */
val MainActivity.topController: Controller? get() = router.backstack.lastOrNull()?.controller

/** Home is on top (login replaces itself with home without a tag). */
val MainActivity.onHome: Boolean get() = topController is HomeContract.Controller

/** The controller shown inside home (its child router). */
val MainActivity.homeScreen: Controller?
    get() = topController?.childRouters?.firstOrNull()?.backstack?.lastOrNull()?.controller

/** The tag of the screen shown inside home (its child router). */
val MainActivity.homeScreenTag: String?
    get() = topController?.childRouters?.firstOrNull()?.backstack?.lastOrNull()?.tag()

/**
 * Waits for the login tag and button because splash comes first. The click only starts the login,
 * so callers must wait for its outcome.
 */
fun MainActivity.logIn(login: String, password: String) {
    waitUntil("login screen") { topTag == LOGIN && findViewById<View>(R.id.login_button) != null }
    findViewById<EditText>(R.id.login_username).setText(login)
    findViewById<EditText>(R.id.login_password).setText(password)
    findViewById<View>(R.id.login_button).performClick()
}

/**
 * Starts the app as on a new install and logs in through the login screen; home opens. A student's own group is
 * stored first, as by an earlier session that added its timetable and signed out: the login's user-info step can't
 * store a student's group itself (README).
 */
fun startAndLogIn(login: String, password: String): MainActivity {
    // The server must be running before signIn contacts it.
    StandInServer.startOnce()
    signIn(login, password)
    // getUserInfo uses the session that signIn just stored. Each of the user's student entries has
    // its group downloaded and stored; a user with no student entries stores nothing.
    appKodein().instance<UserApi>().getUserInfo().data.student?.forEach { storeGroup(it.groupId) }
    // Removing the token makes the new activity start at the login screen instead of going
    // straight home, while the stored groups stay.
    appPreferences("private").editor().use { delete("welvador_token_key") }
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.logIn(login, password)
    // onHome alone is not enough: home's shown child screen must also have its view before tests
    // read it.
    waitUntil("home") { activity.onHome && activity.homeScreen?.view != null }
    return activity
}

/** Signs in through the app's own login use case (token and cookie stored), without the login screen. */
fun signIn(login: String, password: String) = runBlocking {
    // The auth use case is looked up by its Kodein tag and gets the login and password in a
    // Bundle. await blocks inside runBlocking until the login finishes or throws.
    appKodein().instance<UseCase<Unit>>("auth")(Bundle().apply { putString("login", login); putString("password", password) }).await()
}

/** Opens a drawer item; waits until its screen shows. */
inline fun <reified C : Any> MainActivity.openFromDrawer(item: Int): C {
    findViewById<NavigationView>(R.id.home_navigation).menu.performIdentifierAction(item, 0)
    // The wait needs both the type and the view, since the screen exists before its view is
    // created.
    waitUntil("screen ${C::class.simpleName}") { homeScreen is C && homeScreen?.view != null }
    return homeScreen as C
}

/** The timetables stored on the device. */
fun storedGroups(): List<Group> = runBlocking {
    // local set to true reads the groups stored on the device instead of asking the server.
    appKodein().instance<UseCase<List<Group>>>("get_group_list")(Bundle().apply { putBoolean("local", true) }).await()
}

fun storedEvents(groupId: String): List<StudentEvent> = runBlocking {
    appKodein().instance<UseCase<List<StudentEvent>>>("get_student_schedule")(Bundle().apply {
        // first throws NoSuchElementException if groupId was never stored.
        putParcelable("group", storedGroups().first { it.id == groupId })
        putBoolean("local", true)
    }).await()
}

/**
 * Downloads a group's timetable and exam session from the stand-in (logged in) and stores them through the app's use
 * cases, the timetable changed by [edit].
 */
fun storeGroup(groupId: String, isModified: Boolean = false, edit: (List<StudentEvent>) -> List<StudentEvent> = { it }) = runBlocking {
    val kodein = appKodein()
    // A group already on the device is reused. Otherwise the full list is fetched from the server,
    // and first throws if the id is not in it.
    val group = storedGroups().firstOrNull { it.id == groupId }
        ?: kodein.instance<UseCase<List<Group>>>("get_group_list")().await().first { it.id == groupId }
    val events = kodein.instance<UseCase<List<StudentEvent>>>("get_student_schedule")(Bundle().apply { putParcelable("group", group) }).await()
    kodein.instance<UseCase<Unit>>("save_student_schedule")(Bundle().apply {
        putParcelable("group", group)
        putBoolean("is_modified", isModified)
        // edit is applied to the downloaded events before they are saved; the default keeps them
        // unchanged.
        putParcelableArrayList("student_event_list", ArrayList(edit(events)))
    }).await()
    // The exam session is fetched and saved after the timetable, for the same group.
    val session = kodein.instance<UseCase<List<StudentSessionEvent>>>("get_student_session_event_list")(Bundle().apply { putParcelable("group", group) }).await()
    kodein.instance<UseCase<Unit>>("save_student_session_schedule")(Bundle().apply {
        putParcelable("group", group); putParcelableArrayList("student_session_event_list", ArrayList(session))
    }).await()
}

/** The text of the snackbar shown in this activity, if any. */
val MainActivity.snackbarText: String?
    get() = findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** The App's Kodein, as the app's own classes reach it. */
fun appKodein() = (RuntimeEnvironment.getApplication() as App).kodein

/** The app's own preferences store ("public" or "private"), from the App's Kodein. */
fun appPreferences(tag: String): Preferences = appKodein().instance(tag)

const val STUDENT = "student"
const val STUDENT_PASSWORD = "student-pass"
