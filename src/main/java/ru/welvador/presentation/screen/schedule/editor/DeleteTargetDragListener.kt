/*
 * Animates a delete target while a schedule item is dragged, and asks the editor's controller to
 * delete the item dropped on it. The target and its corner indicator sit in Ref.ObjectRef boxes
 * and are read through element on each event, so the listener always acts on the views those boxes
 * hold at that moment.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.view.DragEvent
import android.view.View
import kotlin.jvm.internal.Ref
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditDragItemData

internal class DeleteTargetDragListener(
    private val deleteTargetLayout: Ref.ObjectRef<View>,
    private val activeBottomLeftAngle: Ref.ObjectRef<View>,
    private val editorView: ScheduleEditorView
) : Function2<View, DragEvent, Boolean> {
    override fun invoke(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                deleteTargetLayout.element.animate().scaleX(1.2F).scaleY(1.2F).setDuration(200L)
                    .start()
                activeBottomLeftAngle.element.animate().alpha(1.0F).setDuration(200L).start()
            }

            // The drag must carry a ScheduleEditDragItemData as its local state, or this cast
            // throws.
            DragEvent.ACTION_DROP -> {
                editorView.controller.onDeleteSchedulePressed(
                    (event.localState as ScheduleEditDragItemData).item
                )
            }

            // Scale is set directly, not animated, so each new drag starts with the target at
            // normal size while the corner fades to partial opacity.
            DragEvent.ACTION_DRAG_STARTED -> {
                deleteTargetLayout.element.scaleX = 1.0F
                deleteTargetLayout.element.scaleY = 1.0F
                activeBottomLeftAngle.element.animate().alpha(0.75F).setDuration(200L).start()
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                deleteTargetLayout.element.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L)
                    .start()
                activeBottomLeftAngle.element.animate().alpha(0.75F).setDuration(200L).start()
            }

            // Unlike EXITED, ending the drag fades the corner fully out rather than back to 0.75.
            DragEvent.ACTION_DRAG_ENDED -> {
                deleteTargetLayout.element.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L)
                    .start()
                activeBottomLeftAngle.element.animate().alpha(0.0F).setDuration(200L).start()
            }
        }
        return true
    }
}
