/*
 * Pairs a dragged schedule time item with a weak reference to its week view, so holding this data
 * does not keep the view alive.
 */
package ru.welvador.presentation.screen.schedule.viewmodel

import java.lang.ref.WeakReference

import ru.welvador.presentation.screen.schedule.editor.ScheduleEditItemView

data class ScheduleEditDragItemData(
    val item: ScheduleEditTimeItem,
    val view: WeakReference<ScheduleEditItemView.WeekView>
)
