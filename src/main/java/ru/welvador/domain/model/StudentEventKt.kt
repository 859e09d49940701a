/*
 * These extensions add a display name, a hash of an event list, a repeat interval and a
 * first-occurrence date to StudentEvent. shiftStartDate uses interval to step forward when its
 * result lands before startDate.
 */
package ru.welvador.domain.model

import java.util.Calendar
import java.util.Date
import ru.welvador.extensions.getCurrentStudyDay
import ru.welvador.extensions.getCurrentStudyWeek
import ru.welvador.extensions.sha512

val StudentEvent.lecturerFullName: String
    get() = "$lecturerLastName $lecturerFirstName $lecturerMiddleName"

/**
 * Sorting by toString first makes the digest independent of list order.
 */
fun List<StudentEvent>.sha512(): String =
    this.sortedBy { it.toString() }
        .joinToString { it.toString() }
        .sha512()

/**
 * The number of days between occurrences: 7 for every week, 14 for alternate weeks.
 */
val StudentEvent.interval: Int
    get() = if (weekNumber == WeekNumber.BOTH) 7 else 14

// First occurrence of the event's week day on or after its start date, taking week parity into account
val StudentEvent.shiftStartDate: Calendar
    get() {
        var start = Date(startDate)
        var startValue = Calendar.getInstance()
        startValue.time = start

        var lastDay    = startValue.getCurrentStudyDay()

        if (weekNumber != WeekNumber.BOTH && startValue.getCurrentStudyWeek() != weekNumber) {
            startValue = (startValue.clone() as Calendar)
            startValue.add(Calendar.DATE, 7)
        }

        // For example, weekDay 3 and lastDay 5 give diffDay -2. If that lands before startDate,
        // interval days are added.
        val diffDay = weekDay - lastDay
        var result = (startValue.clone() as Calendar)
        result.add(Calendar.DATE, diffDay)
        if(result.timeInMillis < startDate) {
            result = (result.clone() as Calendar)
            result.add(Calendar.DATE, interval)
        }

        return result
    }
