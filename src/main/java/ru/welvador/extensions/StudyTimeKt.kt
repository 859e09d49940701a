/*
 * Converts calendar positions into timetable terms for a Monday–Saturday schedule: alternating
 * week number, day index, term, and term half. It also converts "HH:mm" strings, ISO-like "PTxHyM"
 * durations and digit-bearing strings to and from seconds. The GMT formatter keeps times
 * independent of the device zone. The lesson slot list is built once at load by mutating a single
 * Calendar.
 */
package ru.welvador.extensions

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber

private const val TIME_PATTERN = "HH:mm"
/**
 * Fixing the zone to GMT means "08:00" always parses to 28800 seconds on any device.
 */
private val timeFormatGMTZero = SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).apply {
    timeZone = TimeZone.getTimeZone("GMT-00:00")
}
private val timeFormat = SimpleDateFormat(TIME_PATTERN, Locale.getDefault())
private val timeStampPattern = Pattern.compile("PT(\\d+)H((\\d+)M)?")
private val dateTimePattern = Pattern.compile("[0-9]+")

/**
 * Дни для которых доступно расписание (ПН-СБ).
 */
val weekDayRange = 1..6

/**
 * Each pair is a lesson's start and end as "HH:mm". The calendar and the formatter are both GMT,
 * so action(8, 0) yields "08:00".
 */
val studyTimeList = Calendar.getInstance().run {
    timeZone = TimeZone.getTimeZone("GMT-00:00")
    set(Calendar.MILLISECOND, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.DAY_OF_MONTH, 0)
    set(Calendar.MONTH, 0)
    set(Calendar.YEAR, 1)

    // Each call mutates the shared calendar and formats it immediately, so every pair captures its
    // own values.
    val action: (hour: Int, minutes: Int) -> String = { hour, minutes ->
        set(Calendar.MINUTE, minutes)
        set(Calendar.HOUR_OF_DAY, hour)
        time.toRightTimeString()
    }

    listOf(
        action(8, 0) to action(9, 35),
        action(9, 45) to action(11, 20),
        action(11, 30) to action(13, 5),
        action(13, 35) to action(15, 10),
        action(15, 20) to action(16, 55),
        action(17, 5) to action(18, 40),
        action(18, 45) to action(20, 20),
        action(20, 25) to action(22, 0)
    )
}

fun Calendar.getCurrentStudyWeek(): WeekNumber {
    // Calendar months are 0-based, so 7 is August and 11 is December. Dates before August 1 count
    // from the previous year's autumn start.
    val firstDayOfSecondSemester = GregorianCalendar(this.get(Calendar.YEAR), 7, 1)
    val firstDayOfFirstSemester = GregorianCalendar(this.get(Calendar.YEAR)-1, 11, 31)
    val firstDayOfSemester = if (this < firstDayOfSecondSemester) this.get(Calendar.YEAR)-1 else this.get(Calendar.YEAR)

    // The start is moved to the Monday of September 1's week. A Tuesday moves back 1 day, a Sunday
    // moves forward to Monday, and a Saturday moves back 12 days.
    val firstWeekDayOfCurrentSemester = GregorianCalendar(firstDayOfSemester, 8, 1).apply {
        if (this[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY)
            add(Calendar.DATE, 1)
        val toFirstDay = this[Calendar.DAY_OF_WEEK]
        add(Calendar.DATE, if (toFirstDay == Calendar.SATURDAY) toFirstDay*-1 - 5 else toFirstDay*-1 + 2)
    }
    val differenceDays = if (this < firstDayOfSecondSemester)
        // Adding the previous year's last day-of-year (365 or 366) continues the count across New
        // Year.
        this[Calendar.DAY_OF_YEAR] + firstDayOfFirstSemester[Calendar.DAY_OF_YEAR] - firstWeekDayOfCurrentSemester[Calendar.DAY_OF_YEAR]
    else
        this[Calendar.DAY_OF_YEAR] - firstWeekDayOfCurrentSemester[Calendar.DAY_OF_YEAR]

    // For example, 14 days elapsed gives 14 / 7 = 2, then % 2 = 0, then + 1 = 1. With 7 days
    // elapsed the result is 2.
    return WeekNumber.valueOfFromValue(differenceDays / 7 % 2 + 1)
}

fun Calendar.getCurrentStudyDay(): Int {
    return if (this[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
        // Monday (2) maps to 1 and Saturday (7) maps to 6, matching weekDayRange.
        this[Calendar.DAY_OF_WEEK] - 1
    } else {
        7
    }
}

fun Calendar.getCurrentStudyTermPart(): TermPart {
    // Both anchors use the device clock's current year, not the receiver's year.
    val zeroDayAutumnTerm = Calendar.getInstance().apply {
        set(Calendar.MILLISECOND, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.MONTH, 8)
    }

    val zeroDaySpringTerm = Calendar.getInstance().apply {
        set(Calendar.MILLISECOND, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.MONTH, 1)
    }


    val weekBetweenStartOfTerms = when {
        this >= zeroDaySpringTerm && this < zeroDayAutumnTerm -> {
            this[Calendar.WEEK_OF_YEAR] - zeroDaySpringTerm[Calendar.WEEK_OF_YEAR] + 1
        }
        this < zeroDayAutumnTerm -> {
            // Dates before February 1 measure whole weeks from the previous year's September 1.
            zeroDayAutumnTerm.add(Calendar.YEAR, -1)
            ((timeInMillis - zeroDayAutumnTerm.timeInMillis) / DateUtils.WEEK_IN_MILLIS).toInt() + 1
        }
        else -> {
            this[Calendar.WEEK_OF_YEAR] - zeroDayAutumnTerm[Calendar.WEEK_OF_YEAR] + 1
        }
    }

    // Week 9 onward is AFTER. For example, week of year 15 with a spring start in week 5 gives 11,
    // so AFTER.
    return if (weekBetweenStartOfTerms > 8) TermPart.AFTER else TermPart.BEFORE
}

fun Calendar.getCurrentTerm(): Int {
    val byPassTheFirstTerm = Calendar.getInstance().apply {
        set(Calendar.MILLISECOND, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.DAY_OF_MONTH, 20)
        set(Calendar.MONTH, 8)
    }

    val zeroDaySpringTerm = Calendar.getInstance().apply {
        set(Calendar.MILLISECOND, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.MONTH, 2)
    }

    // Term 2 covers March 1 (month 2) up to, but not including, September 20 (month 8) of the
    // current year.
    return if (this >= zeroDaySpringTerm && this < byPassTheFirstTerm)
        2
    else
        1
}

/**
 * AFTER only when the argument is strictly later than the receiver.
 */
fun Calendar.getGetStudyTermPart(currentCalendar: Calendar): TermPart = if (currentCalendar > this) TermPart.AFTER else TermPart.BEFORE

/**
 * The receiver is in seconds, so it is multiplied by 1000 for Date.
 */
fun Long.toRightTimeString(isGMTZero: Boolean = true): String = if (isGMTZero) timeFormatGMTZero.format(Date(this * 1000)) else timeFormat.format(Date(this * 1000))

fun Date.toRightTimeString(isGMTZero: Boolean = true): String = if (isGMTZero) timeFormatGMTZero.format(this) else timeFormat.format(this)

/**
 * Trailing text after "HH:mm" is ignored, because DateFormat.parse(String) does not require the
 * whole string to be consumed.
 */
fun String.toRightTime(isGMTZero: Boolean = true): Long = if (isGMTZero) timeFormatGMTZero.parse(this).time/1000 else timeFormat.parse(this).time/1000

fun String.timeStampToRightTime(isGMTZero: Boolean = true): Long {
    val matcher = timeStampPattern.matcher(this)
    var result = 0L
    if (matcher.find()) {
        val hours = matcher.group(1)
        // Group 2 includes the "M", so "PT8H30M" becomes "8:30M" and parses as 8:30. "PT8H"
        // becomes "8:00", which gives 28800 with GMT.
        val minutes = matcher.group(2) ?: "00"
        result = "$hours:$minutes".toRightTime(isGMTZero)
    }

    // Returns 0 when the input has no "PT…H" part.
    return result
}

fun String.dateTimeToRightTime(): Long {
    val matcher = dateTimePattern.matcher(this)
    var result = 0L
    if (matcher.find()) {
        // Only the first run of digits is used; "ab12cd34" gives 12. A run too long for a Long
        // throws NumberFormatException.
        result = matcher.group().toLong()
    }

    return result
}

/**
 * Работает только с временем дня установки расписания
 */
fun Long.toRightTimestamp(isGMTZero: Boolean = true) = this.toRightTimeString(isGMTZero).toRightTime()
