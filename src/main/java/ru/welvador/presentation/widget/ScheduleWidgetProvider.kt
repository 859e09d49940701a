/*
 * Builds the schedule home-screen widget and pushes it to every placed instance. Each broadcast
 * first sets up the database helper, preferences and the group and lecturer readers, because
 * updateWidget reads these lateinit fields. A broadcast with extras then rebuilds every widget of
 * this provider through onUpdate. The widget's heading comes from the selected group or lecturer,
 * its list comes from ScheduleWidgetListViewService, and tapping the empty-list text sends another
 * update broadcast back into onReceive.
 */
package ru.welvador.presentation.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import ru.welvador.R
import ru.welvador.data.group.LocalGroupReader
import ru.welvador.data.group.cursorToGroupListMapper
import ru.welvador.data.group.cursorToGroupMapper
import ru.welvador.data.lecturer.LocalLecturerReader
import ru.welvador.data.lecturer.cursorToLecturerListMapper
import ru.welvador.data.lecturer.cursorToLecturerMapper
import ru.welvador.data.preferences.PublicPreferences
import ru.welvador.device.database.SusuOnlineSQLiteOpenHelper
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.LecturerReader
import ru.welvador.presentation.MainActivity

class ScheduleWidgetProvider : AppWidgetProvider() {

    private lateinit var preferences: Preferences
    private lateinit var localGroupReader: GroupReader
    private lateinit var localLecturerReader: LecturerReader
    private lateinit var dbHelper: ManagedSQLiteOpenHelper

    /**
     * Dependencies are rebuilt on every broadcast, so they are always set before onUpdate runs,
     * whichever intent arrived.
     */
    override fun onReceive(context: Context, intent: Intent) {
        dbHelper = SusuOnlineSQLiteOpenHelper(context)
        preferences = PublicPreferences(context.getSharedPreferences("susu_online_preferences",
                Context.MODE_PRIVATE))
        localGroupReader = LocalGroupReader(dbHelper, cursorToGroupMapper, cursorToGroupListMapper)
        localLecturerReader = LocalLecturerReader(dbHelper, cursorToLecturerMapper,
                cursorToLecturerListMapper)
        // Any broadcast carrying extras refreshes every placed widget
        if (intent.extras != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(
                    ComponentName(context, ScheduleWidgetProvider::class.java))

            // All of this provider's widget IDs are refreshed, not only those named in the extras;
            // super.onReceive then still dispatches the intent by its action.
            onUpdate(context, appWidgetManager, ids)
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // An empty ID array leaves every widget untouched.
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // A stored value that valueOfOrNull maps to null goes to the else branch, so the heading
        // becomes the app name.
        val scheduleType = ScheduleType.valueOfOrNull(preferences.getString("schedule_type"))
        val widgetView = RemoteViews(context.packageName, R.layout.widget_schedule)
        // The empty-text view is shown in place of the list whenever the list has no items.
        widgetView.setEmptyView(R.id.schedule_widget_list_view, R.id.schedule_widget_empty_text)

        // Falls back to the app name when no group or lecturer can be read
        val heading = when (scheduleType) {
            ScheduleType.STUDENT -> {
                // Any exception from reading the preference or the database gives null here, so a
                // missing or unreadable group falls back to the app name instead of breaking the
                // update.
                try {
                    val groupId = preferences.getString("group_id")
                    localGroupReader.readGroupDetailsById(groupId).name
                } catch (e: Exception) {
                    null
                }
            }
            ScheduleType.LECTURER -> {
                try {
                    val lecturerId = preferences.getString("lecturer_id")
                    localLecturerReader.readLecturerDetailsById(lecturerId).simpleName
                } catch (e: Exception) {
                    null
                }
            }
            else -> {
                null
            }
        } ?: context.getString(R.string.app_name)

        widgetView.setTextViewText(R.id.schedule_widget_title, heading)
        // The list's rows are supplied by ScheduleWidgetListViewService.
        widgetView.setRemoteAdapter(R.id.schedule_widget_list_view,
                Intent(context, ScheduleWidgetListViewService::class.java))
        widgetView.setOnClickPendingIntent(R.id.schedule_widget_header,
                PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), 0))

        val updateWidgetIntent = Intent(context, ScheduleWidgetProvider::class.java)
        updateWidgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        // Only this widget's ID is put in the extras, but since extras are present, onReceive will
        // refresh every widget anyway.
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        // With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent whose
        // extras are replaced by the latest call, so the ID from the last widget updated is the
        // one sent.
        widgetView.setOnClickPendingIntent(R.id.schedule_widget_empty_text,
                PendingIntent.getBroadcast(context, 0, updateWidgetIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))

        // This prompts the list's factory to reload its data for this widget before the new views
        // are pushed.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.schedule_widget_list_view)
        appWidgetManager.updateAppWidget(appWidgetId, widgetView)
    }
}
