/*
 * Passes a dropped schedule item, with its target day, week and pair number, to the controller as
 * a function value the list adapter can call.
 */
package ru.welvador.presentation.screen.schedule.editor

import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem

class ScheduleEditorViewScheduleDropReference(private val controller: ScheduleEditorContract.Controller) :
        (ScheduleEditTimeItem, Int, WeekNumber, Int) -> Unit {
    override fun invoke(item: ScheduleEditTimeItem, toDay: Int, toWeek: WeekNumber, toPairNumber: Int) {
        controller.onScheduleDrop(item, toDay, toWeek, toPairNumber)
    }
}
