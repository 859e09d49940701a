/*
 * Passes a pressed schedule item straight to the controller, as a function value the list adapter
 * can keep.
 */
package ru.welvador.presentation.screen.schedule.editor

import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem

internal class ScheduleEditorViewItemPressedReference(private val controller: ScheduleEditorContract.Controller) : (ScheduleEditTimeItem) -> Unit {
    override fun invoke(item: ScheduleEditTimeItem) {
        controller.onItemPressed(item)
    }
}
