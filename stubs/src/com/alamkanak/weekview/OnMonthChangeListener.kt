// Stands in for OnMonthChangeListener of the WeekView library (com.alamkanak.weekview) in the form the app uses
// (generic, top-level): the served com.github.alamkanak:android-week-view 1.2.6 has another API on the old
// support library. Written from the app's caller (ScheduleView).
package com.alamkanak.weekview

import java.util.Calendar

/** Asked by WeekView for the events of one month: startDate and endDate are its first and last moment. */
interface OnMonthChangeListener<T> {
    fun onMonthChange(startDate: Calendar, endDate: Calendar): List<WeekViewEvent<T>>
}
