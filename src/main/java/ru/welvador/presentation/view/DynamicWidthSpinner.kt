/*
 * Keeps super's measurement and replaces only the width with the selected row's width plus
 * padding; setSelection asks for a new layout so that this width follows the choice.
 */
package ru.welvador.presentation.view

import android.content.Context
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner as wide as its selected item; a plain Spinner takes the width of its widest item.
 */
class DynamicWidthSpinner(context: Context) : AppCompatSpinner(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val adapter = adapter
        // An exact width, no adapter, or no valid selection (such as -1 on an empty adapter) keeps
        // super's size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY || adapter == null ||
            selectedItemPosition !in 0 until adapter.count) return

        val item = adapter.getView(selectedItemPosition, null, this)
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
        var width = item.measuredWidth + paddingLeft + paddingRight
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // An item of 150 px with 16 px of padding on each side gives 182; under an AT_MOST of
            // 160 it becomes 160.
            width = minOf(width, MeasureSpec.getSize(widthMeasureSpec))
        }
        setMeasuredDimension(width, measuredHeight)
    }

    override fun setSelection(position: Int) {
        super.setSelection(position)
        // The width follows the new selection.
        requestLayout()
    }
}
