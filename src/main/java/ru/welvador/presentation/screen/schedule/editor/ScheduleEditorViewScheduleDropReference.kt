package ru.welvador.presentation.screen.schedule.editor

import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem

/**
 * Forwards all four drop arguments to controller.onScheduleDrop unchanged and in the same order.
 */
class ScheduleEditorViewScheduleDropReference(private val controller: ScheduleEditorContract.Controller) :
        (ScheduleEditTimeItem, Int, WeekNumber, Int) -> Unit {
    override fun invoke(p1: ScheduleEditTimeItem, p2: Int, p3: WeekNumber, p4: Int) {
        controller.onScheduleDrop(p1, p2, p3, p4)
    }
}
