/*
 * Draws horizontal line dividers under RecyclerView items and reserves room for them.
 * getItemOffsets adds size pixels below each item whose divider is shown, and onDraw strokes a
 * line of that width in that gap, inset by padding and margins and moved with the child's
 * translation. Both apply the same rules: the visibility provider decides per adapter position,
 * and the last item gets nothing unless showLastDivider is set.
 */
package ru.welvador.presentation.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerDecoration(
    // Видимость разделителя на нужном позиции
    private val visibilityProvider: VisibilityProvider,
    // Цвет разделителя
    private val color: Int,
    // Размер разделителя
    private val size: Int,
    // Отступ от левого края
    private val leftMargin: Int,
    // Отступ с правой края
    private val rightMargin: Int,
    // Отображать разделитель над самым первым элементом
    private val showFirstDivider: Boolean,
    // Отображать разделитель под самым последним элементом
    private val showLastDivider: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Reused on every draw; getDividerBound returns this same Rect, so its value holds only until
     * the next call.
     */
    private val paint: Paint = Paint()

    private val dividerBound = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val itemCount = adapter.itemCount

        // Only children whose adapter position is not below the highest seen so far are drawn, so
        // an out-of-order child, or a NO_POSITION one after a positioned child, is skipped.
        var lastChildPosition = RecyclerView.NO_POSITION
        var childRect: Rect? = null
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val childAdapterPosition = parent.getChildAdapterPosition(child)

            if (childAdapterPosition < lastChildPosition) {
                continue
            }

            lastChildPosition = childAdapterPosition

            if (!showLastDivider && lastChildPosition >= itemCount - 1) {
                continue
            }

            if (visibilityProvider(lastChildPosition, parent)) {
                // This extra line gets no reserved top gap, so it overlaps the first item's top
                // edge, and it is drawn only when that item's own divider is visible.
                if (showFirstDivider && childAdapterPosition == 0) {
                    childRect = getDividerBound(parent, child, true)
                    drawDivider(childRect, color, size, canvas)
                }
                childRect = getDividerBound(parent, child, false)
                drawDivider(childRect, color, size, canvas)
            }
        }
    }

    override fun getItemOffsets(
        rect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)

        val adapter = parent.adapter ?: return
        // Excludes the same positions that onDraw skips, leaving no gap for them.
        if (!showLastDivider && itemPosition >= adapter.itemCount - 1) {
            return
        }

        if (!visibilityProvider(itemPosition, parent)) {
            return
        }
        // Место под разделитель оставляем только снизу элемента
        rect.set(0, 0, 0, size)
    }

    private fun drawDivider(rect: Rect, color: Int, size: Int, canvas: Canvas) {
        paint.color = color
        paint.strokeWidth = size.toFloat()
        canvas.drawLine(
            rect.left.toFloat(),
            rect.top.toFloat(),
            rect.right.toFloat(),
            rect.bottom.toFloat(),
            paint
        )
    }

    private fun getDividerBound(
        parent: RecyclerView,
        child: View,
        isFirstDivider: Boolean
    ): Rect {

        val transitionX = child.translationX.toInt()
        val transitionY = child.translationY.toInt()

        val params = child.layoutParams as RecyclerView.LayoutParams

        dividerBound.left = parent.paddingLeft + leftMargin + transitionX
        dividerBound.right = (parent.width - parent.paddingRight - rightMargin) + transitionX

        // With size 4 and no margins or translation, halfSize is 2, so a divider under a child
        // with bottom 100 lies at y = 102 and its stroke covers 100 to 104, the gap from
        // getItemOffsets; odd sizes round down, size 3 giving 1.
        val halfSize = size / 2
        val reverseLayout = isReverseLayout(parent)
        val offset = if (isFirstDivider) {
            // In a reversed layout items stack upward, so the regular divider goes above the child
            // and the first one below it.
            if (reverseLayout) {
                child.bottom + params.bottomMargin + halfSize - size
            } else {
                (child.top - params.topMargin) - halfSize + size
            }
        } else {
            if (reverseLayout) {
                (child.top - params.topMargin) - halfSize
            } else {
                child.bottom + params.bottomMargin + halfSize
            }
        } + transitionY

        dividerBound.top = offset
        dividerBound.bottom = dividerBound.top
        return dividerBound

    }

    /**
     * LinearLayoutManager and its subclasses are checked; other managers count as not reversed.
     */
    private fun isReverseLayout(parent: RecyclerView): Boolean {
        return (parent.layoutManager is LinearLayoutManager
                && (parent.layoutManager as LinearLayoutManager).reverseLayout)
    }

    class Builder {
        private var color: Int? = null
        private var size: Int? = null
        private var visibilityProvider: VisibilityProvider? = null
        private var showFirstDivider: Boolean = false
        private var showLastDivider: Boolean = false
        private var leftMargin: Int = 0
        private var rightMargin: Int = 0

        fun color(@ColorInt colorInt: Int) = apply {
            color = colorInt
        }

        fun size(@Px sizeInt: Int) = apply {
            size = sizeInt
        }

        fun visibilityProvider(provider: VisibilityProvider) = apply {
            visibilityProvider = provider
        }

        fun showFirstDivider() = apply {
            showFirstDivider = true
        }

        fun showLastDivider() = apply {
            showLastDivider = true
        }

        fun margins(left: Int = 0, right: Int = 0) = apply {
            leftMargin = left
            rightMargin = right
        }

        /**
         * Color and size have no default, so requireNotNull throws IllegalArgumentException if
         * either was never set; a missing provider falls back to showing every divider.
         */
        fun build(): HorizontalDividerDecoration {
            requireNotNull(color) { "color == null" }
            requireNotNull(size) { "size == null" }

            return HorizontalDividerDecoration(
                visibilityProvider ?: { _, _ -> true },
                color!!, size!!, leftMargin, rightMargin, showFirstDivider, showLastDivider
            )
        }
    }
}
