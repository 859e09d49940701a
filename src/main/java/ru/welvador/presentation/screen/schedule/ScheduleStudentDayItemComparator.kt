/*
 * Sorts student day items into ascending timeStart order; compareValues places a null start before
 * any non-null one.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem

internal class ScheduleStudentDayItemComparator : Comparator<ScheduleStudentDayItem> {

    override fun compare(o1: ScheduleStudentDayItem, o2: ScheduleStudentDayItem): Int {
        return compareValues(o1.timeStart, o2.timeStart)
    }
}
