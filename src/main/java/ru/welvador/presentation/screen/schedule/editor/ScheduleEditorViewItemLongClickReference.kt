/*
 * Passes an item long-press, with its week view and touch point, on to the editor view, as a
 * function value the list adapter can keep.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.graphics.Point

import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem

internal class ScheduleEditorViewItemLongClickReference(private val editorView: ScheduleEditorView) :
        (ScheduleEditTimeItem, ScheduleEditItemView.WeekView, Point) -> Unit {
    override fun invoke(item: ScheduleEditTimeItem, view: ScheduleEditItemView.WeekView, touchPoint: Point) {
        editorView.onItemLongClick(item, view, touchPoint)
    }
}
