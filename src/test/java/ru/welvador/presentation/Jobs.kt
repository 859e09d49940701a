package ru.welvador.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.github.salomonbrys.kodein.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.welvador.App
import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.R
import java.time.Duration

/** Helpers shared by the job tests: they drive the real MainActivity and wait on its looper. */

/**
 * Runs the main looper (100 ms of its clock a turn) while background work goes on, until [done] holds; a [done]
 * that throws (views it reads may not exist yet) counts as not yet, and its last failure is the timeout's cause.
 */
fun waitUntil(what: String = "condition", done: () -> Boolean) {
    var last: Throwable? = null
    repeat(600) {
        if (runCatching(done).onFailure { last = it }.getOrDefault(false)) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what", last)
}

/** Draws the window once, as a frame would (DrawerLayout moves its drawer only while it is drawn). */
fun MainActivity.drawFrame() {
    val decor = window.decorView
    decor.draw(Canvas(Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)))
}

val MainActivity.router: Router
    get() = MainActivity::class.java.getDeclaredField("router").apply { isAccessible = true }.get(this) as Router

/** The tag of the controller on top of the activity's router. */
val MainActivity.topTag: String? get() = router.backstack.lastOrNull()?.tag()

val MainActivity.topController: Controller? get() = router.backstack.lastOrNull()?.controller

/** Home is on top (login replaces itself with home without a tag). */
val MainActivity.onHome: Boolean get() = topController is HomeContract.Controller

/** The controller shown inside home (its child router). */
val MainActivity.homeScreen: Controller?
    get() = topController?.childRouters?.firstOrNull()?.backstack?.lastOrNull()?.controller

/** The tag of the screen shown inside home (its child router). */
val MainActivity.homeScreenTag: String?
    get() = topController?.childRouters?.firstOrNull()?.backstack?.lastOrNull()?.tag()

fun MainActivity.logIn(login: String, password: String) {
    waitUntil("login screen") { topTag == LOGIN && findViewById<View>(R.id.login_button) != null }
    findViewById<EditText>(R.id.login_username).setText(login)
    findViewById<EditText>(R.id.login_password).setText(password)
    findViewById<View>(R.id.login_button).performClick()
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
