/*
 * Reacts to a dragged item over the right edge zone by posting RightMoveTask on the shared Handler
 * after moveTimeout and shifting the current page right as a cue. Entering cancels any pending
 * vertical scroll, and leaving or ending the drag cancels the move and returns the page to its
 * initial position. The save button hides for the whole drag and returns at the end only if the
 * controller reports edits.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.os.Handler
import android.view.DragEvent
import android.view.View
import kotlin.math.absoluteValue

internal class RightEdgeDragListener(
    private val moveHandler: Handler,
    private val scrollUpTask: ScrollUpTask,
    private val scrollDownTask: ScrollDownTask,
    private val rightMoveTask: RightMoveTask,
    private val moveTimeout: Long,
    private val editorView: ScheduleEditorView
) : Function2<View, DragEvent, Boolean> {
    override fun invoke(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                editorView.saveButton.hide()
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                moveHandler.removeCallbacks(scrollUpTask)
                moveHandler.removeCallbacks(scrollDownTask)
                // The task runs only if the item stays in the zone for moveTimeout milliseconds,
                // because EXITED or ENDED removes it first.
                moveHandler.postDelayed(rightMoveTask, moveTimeout)
                // The current page is found by the id derived from its "item N" label
                (editorView.viewPager.findViewById<View>(
                    "item ${editorView.viewPager.currentItem + 1}".hashCode().absoluteValue
                ) as? HorizontalTranslationScrollView)?.animateToRight()
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                moveHandler.removeCallbacks(rightMoveTask)
                (editorView.viewPager.findViewById<View>(
                    "item ${editorView.viewPager.currentItem + 1}".hashCode().absoluteValue
                ) as? HorizontalTranslationScrollView)?.animateToInitial(true)
                if (editorView.controller.wasEdited) {
                    editorView.saveButton.show()
                }
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                moveHandler.removeCallbacks(rightMoveTask)
                (editorView.viewPager.findViewById<View>(
                    "item ${editorView.viewPager.currentItem + 1}".hashCode().absoluteValue
                ) as? HorizontalTranslationScrollView)?.animateToInitial(true)
            }
        }
        // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the rest of
        // the drag's events.
        return true
    }
}
