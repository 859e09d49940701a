/*
 * Orders elements by date of ScheduleDay.Student using compareValues, so a null date sorts first;
 * each element must be that subtype.
 */
package ru.welvador.presentation.screen.schedule

import java.util.Comparator

import ru.welvador.presentation.viewmodel.ScheduleDay

@Suppress("CAST_NEVER_SUCCEEDS")
class StudentEventDateComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T) = compareValues(
        (o1 as ScheduleDay.Student).date,
        (o2 as ScheduleDay.Student).date
    )
}
