/*
 * Extension helpers that turn epoch values into Date objects and compare Dates or Calendars by
 * their calendar fields. Every comparison reads the fields through Calendar.getInstance(), so
 * results depend on the device's default time zone and locale, and "current" means the moment of
 * the call. The Date variants copy the date into a fresh Calendar, so their receiver never
 * changes. Among the Calendar helpers, addDays and withTime work on a clone, while nextDayOfWeek,
 * getEndOfDay and getStartOfDay change the receiver itself and return it for chaining.
 */
package ru.welvador.extensions

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Builds a Calendar in the default zone and locale that points at the same instant as this Date.
 */
fun Date.toCalendar() = Calendar.getInstance().also { it.time = this }

fun Long.toDate() = Date(this)

/**
 * Treats the receiver as seconds since the epoch and multiplies by 1000 to get milliseconds, so 90
 * becomes 90000 ms; passing a value that is already in milliseconds would land far in the future.
 */
fun Long.fromTimestamptoDate(): Date = Date(this * 1000)

/**
 * Compares the date with a Calendar made at call time; a day matches only when era, year, month
 * and day of year all agree in the default zone.
 */
fun Date.isToday(): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val currentDate = Calendar.getInstance()
    return startOfDate.get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
            && startOfDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)
}

fun Date.isYesterday(): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    // Calendar.add rolls across month and year boundaries, so on the first day of a year this
    // compares against the last day of the previous year.
    val currentDate = Calendar.getInstance().also { it.add(Calendar.DAY_OF_YEAR, -1) }
    return startOfDate.get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
            && startOfDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)
}

fun Date.isCurrentYear(): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val currentDate = Calendar.getInstance()
    return startOfDate.get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
}

fun Calendar.isSameDay(otherCalendar: Calendar): Boolean {
    return get(Calendar.ERA) == otherCalendar.get(Calendar.ERA)
            && get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
            && get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH)
            && get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isSameYear(otherCalendar: Calendar): Boolean {
    return get(Calendar.ERA) == otherCalendar.get(Calendar.ERA)
            && get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
}

fun Calendar.isSameMonth(otherCalendar: Calendar): Boolean {
    return get(Calendar.ERA) == otherCalendar.get(Calendar.ERA)
            && get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
            && get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH)
}

/**
 * WEEK_OF_YEAR follows the Calendar's first-day-of-week and minimal-days-in-first-week settings,
 * so two calendars with different locales can number the same day differently.
 */
fun Calendar.isSameWeek(otherCalendar: Calendar): Boolean {
    return get(Calendar.ERA) == otherCalendar.get(Calendar.ERA)
            && get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
            && get(Calendar.WEEK_OF_YEAR) == otherCalendar.get(Calendar.WEEK_OF_YEAR)
}

fun Calendar.isToday(): Boolean {
    val currentDate = Calendar.getInstance()
    return get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
            && get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isYesterday(): Boolean {
    val currentDate = Calendar.getInstance().also { it.add(Calendar.DAY_OF_YEAR, -1) }
    return get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
            && get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isTomorrow(): Boolean {
    // Shifts a fresh "now" forward one day, with month and year rollover handled by add, and then
    // compares the calendar fields.
    val currentDate = Calendar.getInstance().also { it.add(Calendar.DAY_OF_YEAR, 1) }
    return get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
            && get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)
}

/**
 * Delegates to getCurrentStudyDay, so dayOfWeek must use the same numbering that method returns.
 */
fun Calendar.isSameDayOfWeek(dayOfWeek: Int): Boolean {
    return this.getCurrentStudyDay() == dayOfWeek
}

fun Calendar.isCurrentYear(): Boolean {
    val currentDate = Calendar.getInstance()
    return get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
}

fun Calendar.isCurrentMonth(): Boolean {
    val currentDate = Calendar.getInstance()
    return get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)
}

fun Calendar.isCurrentWeek(): Boolean {
    val currentDate = Calendar.getInstance()
    return get(Calendar.ERA) == currentDate.get(Calendar.ERA)
            && get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
            && get(Calendar.WEEK_OF_YEAR) == currentDate.get(Calendar.WEEK_OF_YEAR)
}

/**
 * Works on a clone, so the receiver is unchanged; add rolls over month ends, and a negative value
 * moves backwards.
 */
fun Calendar.addDays(value: Int): Calendar {
    return (this.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, value) }
}

/**
 * Changes the receiver. When the target is not ahead of the current day, 7 is added, so the result
 * is always 1 to 7 days later and never today. For example, current 3 and target 5 gives +2,
 * current 5 and target 5 gives +7, and current 6 and target 2 gives -4+7=3.
 */
fun Calendar.nextDayOfWeek(value: Int): Calendar {
    val days = value - this.getCurrentStudyDay()
    this.add(Calendar.DAY_OF_MONTH, if (days <= 0) days + 7 else days)
    return this
}

/**
 * Changes the receiver: it sets the clock fields to 23:59:59.999 and then replaces its time zone
 * with GMT.
 */
fun Calendar.getEndOfDay(): Calendar {
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 999)
    timeZone = TimeZone.getTimeZone("GMT-00:00")
    return this
}

fun Calendar.getStartOfDay(): Calendar {
    set(Calendar.HOUR_OF_DAY, 0)
    // Cleared fields read as 0, so together with HOUR_OF_DAY=0 this yields 00:00:00.000 before the
    // time zone is replaced with GMT.
    clear(Calendar.MINUTE)
    clear(Calendar.SECOND)
    clear(Calendar.MILLISECOND)
    timeZone = TimeZone.getTimeZone("GMT-00:00")
    return this
}

/**
 * Expects "hours:minutes" and works on a clone. For example, "9:05" sets hour 9 and minute 5;
 * seconds and milliseconds are left as they were. Without a colon, both substring calls return the
 * whole string, so "7" sets both hour and minute to 7. Any non-numeric part throws
 * NumberFormatException.
 */
fun Calendar.withTime(value: String): Calendar {
    return (this.clone() as Calendar).apply {
        val time = value
        set(Calendar.MINUTE, Integer.parseInt(time.substringAfter(":")))
        set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substringBefore(":")))
    }
}

fun Calendar.withTime(value: Long): Calendar {
    // The string from toRightTimeString is split at its colon in the same way as the String
    // overload, so it must have the form hours:minutes.
    val time = value.toRightTimeString()
    return (this.clone() as Calendar).apply {
        set(Calendar.MINUTE, Integer.parseInt(time.substringAfter(":")))
        set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substringBefore(":")))
    }
}

/**
 * Both dates go into default-zone calendars, so two instants only hours apart can fall on
 * different days depending on the device zone.
 */
fun Date.isSameDay(otherDate: Date): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val otherStartOfDate = Calendar.getInstance().also { it.time = otherDate }
    return startOfDate.get(Calendar.ERA) == otherStartOfDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == otherStartOfDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.MONTH) == otherStartOfDate.get(Calendar.MONTH)
            && startOfDate.get(Calendar.DAY_OF_YEAR) == otherStartOfDate.get(Calendar.DAY_OF_YEAR)
}

fun Date.isSameYear(otherDate: Date): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val otherStartOfDate = Calendar.getInstance().also { it.time = otherDate }
    return startOfDate.get(Calendar.ERA) == otherStartOfDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == otherStartOfDate.get(Calendar.YEAR)
}

fun Date.isSameMonth(otherDate: Date): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val otherStartOfDate = Calendar.getInstance().also { it.time = otherDate }
    return startOfDate.get(Calendar.ERA) == otherStartOfDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == otherStartOfDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.MONTH) == otherStartOfDate.get(Calendar.MONTH)
}

fun Date.isSameWeek(otherDate: Date): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val otherStartOfDate = Calendar.getInstance().also { it.time = otherDate }
    return startOfDate.get(Calendar.ERA) == otherStartOfDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == otherStartOfDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.WEEK_OF_YEAR) == otherStartOfDate.get(Calendar.WEEK_OF_YEAR)
}

/**
 * The date's era, year and month must match those of a Calendar created at call time.
 */
fun Date.isCurrentMonth(): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val otherStartOfDate = Calendar.getInstance()
    return startOfDate.get(Calendar.ERA) == otherStartOfDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == otherStartOfDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.MONTH) == otherStartOfDate.get(Calendar.MONTH)
}

fun Date.isCurrentWeek(): Boolean {
    val startOfDate = Calendar.getInstance().also { it.time = this }
    val otherStartOfDate = Calendar.getInstance()
    return startOfDate.get(Calendar.ERA) == otherStartOfDate.get(Calendar.ERA)
            && startOfDate.get(Calendar.YEAR) == otherStartOfDate.get(Calendar.YEAR)
            && startOfDate.get(Calendar.WEEK_OF_YEAR) == otherStartOfDate.get(Calendar.WEEK_OF_YEAR)
}
