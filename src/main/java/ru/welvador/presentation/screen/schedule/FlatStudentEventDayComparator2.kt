/*
 * Orders elements by the day of ScheduleDay via compareValues, which sorts a null before non-null;
 * every element must be a ScheduleDay.
 */
package ru.welvador.presentation.screen.schedule

import java.util.Comparator

import ru.welvador.presentation.viewmodel.ScheduleDay

@Suppress("CAST_NEVER_SUCCEEDS")
class FlatStudentEventDayComparator2<T> : Comparator<T> {

    override fun compare(o1: T, o2: T) = compareValues(
        (o1 as ScheduleDay).day,
        (o2 as ScheduleDay).day
    )
}
