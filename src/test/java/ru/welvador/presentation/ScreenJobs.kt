/*
 * Finds views in a screen's tree by type or text and acts on them. tree walks the views
 * depth-first, all filters them by class, and withText, click and tapAt act on what is found.
 * screen and androidView use !!, so they throw until home's child screen and its view exist;
 * inside waitUntil, that throw counts as not ready.
 */
package ru.welvador.presentation

import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import org.robolectric.shadows.ShadowDialog

/** Helpers that find, read and click the views of the screens and dialogs that the job tests drive. */

const val LECTURER = "lecturer"
const val LECTURER_PASSWORD = "lecturer-pass"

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

/** The view of this tree that shows [text], a clickable one first (a button beside a label of the same text). */
fun View.withText(text: String): TextView =
    all<TextView>().filter { it.text.toString() == text }.let { views -> views.firstOrNull { it.isClickable } ?: views.first() }

/** The view of this tree that shows the string [res]. */
fun View.withText(res: Int): TextView = withText(context.getString(res))

/** Clicks this view, or the nearest view around it that takes clicks (a row around its text). */
fun View.click() {
    var view: View = this
    // Walks up through the parents until one is clickable. If none is, the cast of the top parent,
    // which is not a View, throws.
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}

/** A finger's tap at ([x], [y]) of this view: a touch down and, 50 ms later, up. */
fun View.tapAt(x: Float, y: Float) {
    val time = SystemClock.uptimeMillis()
    // Both events share the same down time; only the up event's event time is 50 ms later.
    dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** The dialog shown last, while it shows. */
fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
