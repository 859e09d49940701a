/*
 * Asks ScheduleWidgetProvider to update itself by broadcasting the update action with the IDs of
 * all its placed widgets, for callers anywhere with a Context.
 */
package ru.welvador.presentation.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

fun Context.updateScheduleWidgets() {
    val intent = Intent(this, ScheduleWidgetProvider::class.java)
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

    val ids = AppWidgetManager.getInstance(this)
            .getAppWidgetIds(ComponentName(this, ScheduleWidgetProvider::class.java))
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    sendBroadcast(intent)
}
