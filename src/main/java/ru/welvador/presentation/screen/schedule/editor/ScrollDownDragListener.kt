/*
 * Posts ScrollDownTask after moveTimeout while a dragged item hovers over the bottom zone,
 * cancelling any pending left or right move and resetting the current page's horizontal shift on
 * entry. The save button hides during the drag and returns at its end only if the controller
 * reports edits.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.DragEvent
import android.view.View
import kotlin.math.absoluteValue

internal class ScrollDownDragListener(
    private val moveHandler: Handler,
    private val leftMoveTask: LeftMoveTask,
    private val rightMoveTask: RightMoveTask,
    private val scrollDownTask: ScrollDownTask,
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
                moveHandler.postDelayed(scrollDownTask, moveTimeout)
                (editorView.viewPager.findViewById<View>(
                    "item ${editorView.viewPager.currentItem + 1}".hashCode().absoluteValue
                ) as? HorizontalTranslationScrollView)?.animateToInitial(true)
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                moveHandler.removeCallbacks(scrollDownTask)
                if (editorView.controller.wasEdited) {
                    editorView.saveButton.show()
                }
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                // Leaving only cancels the pending scroll; the page shift was already reset on
                // entry, so nothing is animated here.
                moveHandler.removeCallbacks(scrollDownTask)
            }
        }
        return true
    }
}
