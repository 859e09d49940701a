/*
 * Identical to ScheduleDayAscending: orders schedule days ascending by their day values.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.presentation.viewmodel.ScheduleDay

internal object ScheduleDayAscendingAlt : Comparator<ScheduleDay> {
    override fun compare(lhs: ScheduleDay, rhs: ScheduleDay): Int = compareValues(lhs.day, rhs.day)
}
