/*
 * Extension helpers on LecturerEvent: an order-independent hash of a list, the repeat interval in
 * days, and startDate shifted by weekNumber, weekDay and interval.
 */
@file:JvmName("LecturerEventKt")

package ru.welvador.domain.model

import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Date

import ru.welvador.extensions.getCurrentStudyDay
import ru.welvador.extensions.getCurrentStudyWeek
import ru.welvador.extensions.sha512

/**
 * Sorting by toString first means the same events in any order produce the same hash input.
 */
fun List<LecturerEvent>.sha512() =
    this.sortedBy { it.toString() }.joinToString { it.toString() }.sha512()

val LecturerEvent.interval get() = if (weekNumber == WeekNumber.BOTH) 7 else 14

val LecturerEvent.shiftStartDate: Calendar
    get() {
        val calendar = Calendar.getInstance().apply { time = Date(startDate) }

        val currentDayOfStudyPeriod = calendar.getCurrentStudyDay()

        val shiftDate = if (weekNumber == WeekNumber.BOTH || calendar.getCurrentStudyWeek() == weekNumber) {
            calendar.clone() as Calendar
        } else {
            (calendar.clone() as Calendar).apply { add(DATE, 7) }
        }

        // For example, weekDay 4 with startDate on study day 2 moves the date forward 2 days,
        // while a smaller weekDay gives a negative shift.
        val shiftValue = weekDay - currentDayOfStudyPeriod

        (shiftDate.clone() as Calendar).apply { add(DATE, shiftValue) }.apply {
            // If the shift lands before startDate, one interval of 7 or 14 days is added.
            return if (timeInMillis < calendar.timeInMillis) {
                this.clone().run {
                    this as Calendar
                    apply { add(DATE, interval) }
                }

            } else this
        }
    }
