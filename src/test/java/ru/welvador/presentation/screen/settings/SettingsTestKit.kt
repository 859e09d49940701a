package ru.welvador.presentation.screen.settings

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.welvador.R
import ru.welvador.presentation.MainActivity
import ru.welvador.presentation.all
import ru.welvador.presentation.homeScreen
import ru.welvador.presentation.logIn
import ru.welvador.presentation.waitUntil
import ru.welvador.standin.StandInServer
import java.time.Duration

/** More helpers (beside presentation/Jobs.kt and ScreenJobs.kt) for the settings, profile and widget job tests. */

/** Lets background work and the main looper run for about [seconds]. */
fun runFor(seconds: Int) = repeat(seconds * 10) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(100)
}

/** Starts the app on a new install and logs in through the login screen; home opens. */
fun startAndLogIn(login: String, password: String): MainActivity {
    StandInServer.startOnce()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.logIn(login, password)
    waitUntil("home") { activity.homeScreen != null }
    return activity
}

/** Opens a drawer item; waits until its screen shows. */
inline fun <reified C : Controller> MainActivity.openFromDrawer(item: Int): C {
    findViewById<NavigationView>(R.id.home_navigation).menu.performIdentifierAction(item, 0)
    waitUntil("screen ${C::class.simpleName}") { homeScreen is C && homeScreen?.view != null }
    return homeScreen as C
}

fun View.viewsWithText(text: String): List<TextView> = all<TextView>().filter { it.text.toString() == text }

/** Clicks the row (or button) that shows the text of [res]. */
fun View.clickText(res: Int) {
    val views = viewsWithText(context.getString(res))
    var view: View = views.firstOrNull { it.isClickable } ?: views.first()
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()
