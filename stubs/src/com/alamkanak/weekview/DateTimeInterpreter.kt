// Stands in for DateTimeInterpreter of the WeekView library (com.alamkanak.weekview) in the form the app uses:
// the served com.github.alamkanak:android-week-view 1.2.6 has another API on the old support library. Written
// from the app's caller (ScheduleView).
package com.alamkanak.weekview

import java.util.Calendar

/** Gives WeekView the text of a day's header (may hold line feeds) and of an hour in the time column. */
interface DateTimeInterpreter {
    fun interpretDate(date: Calendar): String
    fun interpretTime(hour: Int): String
}
