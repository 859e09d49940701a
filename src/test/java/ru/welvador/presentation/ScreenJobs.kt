package ru.welvador.presentation

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import ru.welvador.R
import ru.welvador.standin.StandInServer

/** Helpers of the drawer-screen job tests (feed, map, About, surveys, notifications). */

const val LECTURER = "lecturer"
const val LECTURER_PASSWORD = "lecturer-pass"

/** Starts the app, logs in and opens the drawer item [item], which shows [screen] in home. */
fun startAt(login: String, password: String, item: Int, screen: String): MainActivity {
    StandInServer.startOnce()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    activity.logIn(login, password)
    waitUntil("home") { activity.onHome && activity.homeScreenTag == SCHEDULE }
    activity.findViewById<NavigationView>(R.id.home_navigation).menu.performIdentifierAction(item, 0)
    waitUntil(screen) { activity.homeScreenTag == screen }
    return activity
}

/** The controller on top of home's child router. */
val MainActivity.screen: Controller
    get() = homeScreen!!

/** The controller's own (Android) view. */
val Controller.androidView: View get() = getView()!!

/** Every view of this view's tree, this view first. */
fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: emptyList())

/** Every view of type [T] in this view's tree. */
inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

/** The texts of the TextViews in this view's tree. */
val View.texts: List<String> get() = all<TextView>().map { it.text.toString() }

/** The view of this tree that shows [text]. */
fun View.withText(text: String): TextView = all<TextView>().first { it.text.toString() == text }

/** Clicks this view, or the nearest view around it that takes clicks (a row around its text). */
fun View.click() {
    var view: View = this
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/** The dialog shown last. */
val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()
