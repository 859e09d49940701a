/*
 * Slides the main view sideways with ViewDragHelper to uncover the secondary view. Touches go to
 * the helper. Its callback clamps the drag to the secondary width and stores the main view's left
 * edge as offset. onLayout places both children from offset, and layoutSecondary also runs during
 * drags in MODE_SAME_LEVEL. open and close set isOpened and notify stateListener at once, then
 * move the view with or without animation.
 */
package ru.welvador.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import kotlin.math.abs

/**
 * A row whose main view (child 1) slides sideways to reveal a secondary view (child 0) lying at
 * the drag edge. With DRAG_EDGE_RIGHT the secondary view sits at the right; MODE_SAME_LEVEL moves
 * it along with the main view, MODE_NORMAL leaves it under the main view.
 * Children are taken in onFinishInflate, which a row built in code calls itself.
 */
open class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    companion object {
        const val DRAG_EDGE_LEFT = 1
        const val DRAG_EDGE_RIGHT = 2

        const val MODE_NORMAL = 0
        const val MODE_SAME_LEVEL = 1
    }

    /**
     * Called from open and close as soon as isOpened flips, before any animated slide has
     * finished.
     */
    internal interface StateListener {
        fun onOpened(layout: SwipeRevealLayout)
        fun onClosed(layout: SwipeRevealLayout)
    }

    private var dragEdge = DRAG_EDGE_LEFT
    private var mode = MODE_NORMAL

    private var mainView: View? = null
    private var secondaryView: View? = null

    /** Offset of the main view's left edge: 0 closed, ±secondary width open. */
    private var offset = 0

    var isOpened = false
        private set

    internal var stateListener: StateListener? = null

    /**
     * A sensitivity of 1f keeps ViewDragHelper's normal touch slop.
     */
    private val dragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = child == mainView

        // ViewDragHelper checks this range against the touch slop before it will start a drag.
        override fun getViewHorizontalDragRange(child: View) = secondaryWidth()

        // With the right edge, left runs from -width (open) to 0; with the left edge, from 0 to
        // width. With a 200 px secondary view, a drag to -250 stops at -200.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            if (dragEdge == DRAG_EDGE_RIGHT) left.coerceIn(-secondaryWidth(), 0)
            else left.coerceIn(0, secondaryWidth())

        // Returning the current top pins the main view vertically.
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = child.top

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // offset keeps pace with the drag, so a layout pass during the drag leaves the main
            // view where the finger put it.
            offset = left
            if (mode == MODE_SAME_LEVEL) layoutSecondary()
            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val towardsOpen = if (dragEdge == DRAG_EDGE_RIGHT) xvel < 0 else xvel > 0
            val farEnough = abs(offset) > secondaryWidth() / 2
            // Any horizontal velocity decides by direction alone. A release at rest opens only
            // past half the width: with a 200 px width, an offset of 120 opens and 90 closes.
            if ((abs(xvel) > 0 && towardsOpen) || (xvel == 0f && farEnough)) open(true) else close(true)
        }
    })

    fun setDragEdge(dragEdge: Int) {
        this.dragEdge = dragEdge
        requestLayout()
    }

    fun setMode(mode: Int) {
        this.mode = mode
        requestLayout()
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // Child 0 is the secondary view only when there are two children; a lone child is the main
        // view and nothing is revealed.
        if (childCount >= 2) {
            secondaryView = getChildAt(0)
            mainView = getChildAt(1)
        } else if (childCount == 1) {
            mainView = getChildAt(0)
        }
    }

    private fun secondaryWidth() = secondaryView?.measuredWidth ?: 0

    /**
     * The right edge opens to a negative offset, which moves the main view left.
     */
    private fun openOffset() = if (dragEdge == DRAG_EDGE_RIGHT) -secondaryWidth() else secondaryWidth()

    fun open(animation: Boolean) {
        moveTo(openOffset(), animation)
        // The flag and the callback change at once, while an animated slide may still be running.
        if (!isOpened) {
            isOpened = true
            stateListener?.onOpened(this)
        }
    }

    fun close(animation: Boolean) {
        moveTo(0, animation)
        if (isOpened) {
            isOpened = false
            stateListener?.onClosed(this)
        }
    }

    private fun moveTo(target: Int, animation: Boolean) {
        val main = mainView ?: return
        // Before the first layout there is nothing to animate from, so the offset is just stored
        // and the next layout applies it.
        if (animation && isLaidOut) {
            // smoothSlideViewTo returns true while motion remains; the later frames come from
            // computeScroll.
            if (dragHelper.smoothSlideViewTo(main, target, main.top)) ViewCompat.postInvalidateOnAnimation(this)
        } else {
            // abort stops any running slide, so it cannot overwrite the offset set next.
            dragHelper.abort()
            offset = target
            requestLayout()
        }
    }

    override fun computeScroll() {
        // Advances the slide by one frame and schedules the next one until it settles.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Once a drag has started, a scrolling parent can no longer take the gesture back.
        if (dragHelper.viewDragState == ViewDragHelper.STATE_DRAGGING) parent?.requestDisallowInterceptTouchEvent(true)
        // Returning true keeps the rest of the gesture coming here from its down event on.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The main view is forced to the full width; the secondary view may be narrower.
        mainView?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec)
        val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec)
        else mainView?.measuredHeight ?: 0
        val exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        // The secondary view gets exactly the row's height and at most its full width.
        secondaryView?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), exactHeight)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Snaps an open row back to its open position after a new measure or an edge change. It is
        // skipped while dragging or settling, because the helper owns offset then.
        if (isOpened && dragHelper.viewDragState == ViewDragHelper.STATE_IDLE) offset = openOffset()
        mainView?.let { it.layout(offset, 0, offset + it.measuredWidth, it.measuredHeight) }
        layoutSecondary()
    }

    private fun layoutSecondary() {
        val secondary = secondaryView ?: return
        val width = secondary.measuredWidth
        val shift = if (mode == MODE_SAME_LEVEL) offset else 0
        // For a 1000 px row with a 200 px secondary view on the right edge, MODE_NORMAL keeps it
        // at 800, while MODE_SAME_LEVEL starts it at 1000, off the row, and reaches 800 at offset
        // -200. The left edge mirrors this: -200 when closed and 0 when open.
        val left = if (dragEdge == DRAG_EDGE_RIGHT) measuredWidth - width + (if (mode == MODE_SAME_LEVEL) width else 0) + shift
        else (if (mode == MODE_SAME_LEVEL) -width else 0) + shift
        secondary.layout(left, 0, left + width, secondary.measuredHeight)
    }
}
