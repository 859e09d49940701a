/*
 * Supplies the schedule widget's list with its view factory, a new ScheduleWidgetDataProvider per
 * request.
 */
package ru.welvador.presentation.widget

import android.content.Intent
import android.widget.RemoteViewsService

class ScheduleWidgetListViewService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return ScheduleWidgetDataProvider(this)
    }
}
