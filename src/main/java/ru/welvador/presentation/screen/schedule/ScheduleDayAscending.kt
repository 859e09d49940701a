/*
 * Comparator ordering schedule days ascending by day via compareValues, which places null values
 * first.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.presentation.viewmodel.ScheduleDay

internal object ScheduleDayAscending : Comparator<ScheduleDay> {
    override fun compare(lhs: ScheduleDay, rhs: ScheduleDay): Int = compareValues(lhs.day, rhs.day)
}
