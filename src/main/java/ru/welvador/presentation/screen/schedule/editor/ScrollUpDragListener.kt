/*
 * Posts ScrollUpTask after moveTimeout while a dragged item hovers over the top zone, cancelling
 * any pending left or right move and resetting the current page's horizontal shift on entry. The
 * save button hides during the drag and returns at its end only if the controller reports edits.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.DragEvent
import android.view.View
import kotlin.math.absoluteValue

internal class ScrollUpDragListener(
    private val moveHandler: Handler,
    private val leftMoveTask: LeftMoveTask,
    private val rightMoveTask: RightMoveTask,
    private val scrollUpTask: ScrollUpTask,
    private val moveTimeout: Long,
    private val editorView: ScheduleEditorView
) : Function2<View, DragEvent, Boolean> {
    override fun invoke(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                editorView.saveButton.hide()
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                moveHandler.removeCallbacks(leftMoveTask)
                moveHandler.removeCallbacks(rightMoveTask)
                moveHandler.postDelayed(scrollUpTask, moveTimeout)
                (editorView.viewPager.findViewById<View>(
                    "item ${editorView.viewPager.currentItem + 1}".hashCode().absoluteValue
                ) as? HorizontalTranslationScrollView)?.animateToInitial(true)
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                moveHandler.removeCallbacks(scrollUpTask)
                if (editorView.controller.wasEdited) {
                    editorView.saveButton.show()
                }
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                // Leaving only cancels the pending scroll; the page shift was already reset on
                // entry, so nothing is animated here.
                moveHandler.removeCallbacks(scrollUpTask)
            }
        }
        return true
    }
}
