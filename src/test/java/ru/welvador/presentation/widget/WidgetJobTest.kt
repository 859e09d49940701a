/*
 * Drives the schedule widget end to end under Robolectric. A login stores a group with its
 * timetable, widget id 1 is bound to ScheduleWidgetProvider, and updateScheduleWidgets() draws it
 * through the shadow AppWidgetManager. The test then blanks the title and clicks the empty-text
 * view to show that a tap redraws it. Finally it reads rows straight from the list service's view
 * factory. The login must come first, since the title comes from the stored group.
 */
package ru.welvador.presentation.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.welvador.R
import ru.welvador.presentation.startAndLogIn
import ru.welvador.presentation.storedGroups
import ru.welvador.presentation.waitUntil

@RunWith(RobolectricTestRunner::class)
class WidgetJobTest {

    /** J28: a placed widget, refreshed by updateScheduleWidgets(), heads with the stored group and lists today's pairs. */
    @Test
    fun widgetListsTodaysPairsOfTheStoredTimetable() {
        startAndLogIn("student2", "student2-pass") // ЭК-302: one pair today (until 23:59), one tomorrow
        assertEquals(5, storedGroups().single().termNumber) // stored with its own current term (3rd course)
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Id 1 is the only bound widget, so every later getViewFor(1) reads the view drawn for
        // this provider.
        widgets.bindAppWidgetId(1, ComponentName(app, ScheduleWidgetProvider::class.java))

        app.updateScheduleWidgets()
        // The draw may complete later, so the test polls until a view exists.
        waitUntil("widget drawn") { widgets.getViewFor(1) != null }
        val title = widgets.getViewFor(1).findViewById<TextView>(R.id.schedule_widget_title)
        assertEquals("ЭК-302", title.text.toString())
        title.text = "" // an out-of-date picture: tapping the empty text redraws the widget
        widgets.getViewFor(1).findViewById<TextView>(R.id.schedule_widget_empty_text).performClick()
        waitUntil("widget redrawn by the tap") { title.text.toString() == "ЭК-302" }

        val list = Robolectric.setupService(ScheduleWidgetListViewService::class.java).onGetViewFactory(Intent())
        list.onCreate()
        // onDataSetChanged loads the rows, and count is checked only after it.
        list.onDataSetChanged()
        assertEquals(2, list.count)
        val parent = FrameLayout(app)
        // RemoteViews must be applied to a parent to yield real views. Row 0 carries the day text
        // and row 1 the pair's subject.
        val day = list.getViewAt(0).apply(app, parent).findViewById<TextView>(R.id.schedule_widget_item_day_text).text
        assertTrue(day.startsWith(app.getString(R.string.schedule_widget_today)))
        assertEquals("Эконометрика", list.getViewAt(1).apply(app, parent).findViewById<TextView>(R.id.schedule_widget_item_pair_subject).text)
    }
}
