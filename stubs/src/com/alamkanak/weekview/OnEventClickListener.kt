// Stands in for OnEventClickListener of the WeekView library (com.alamkanak.weekview) in the form the app uses
// (generic, top-level): the served com.github.alamkanak:android-week-view 1.2.6 has another API on the old
// support library. Written from the app's caller (ScheduleView).
package com.alamkanak.weekview

import android.graphics.RectF

/** Told by WeekView which event was tapped: the event's data and the rectangle it is drawn in. */
interface OnEventClickListener<T> {
    fun onEventClick(data: T, eventRect: RectF)
}
