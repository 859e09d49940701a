/*
 * A GradientDrawable given only a stroke, so no fill is painted.
 */
package ru.welvador.presentation.drawable

import android.graphics.drawable.GradientDrawable

/**
 * Rectangle outline of the given colour and stroke width, with a transparent inside.
 */
class OutlineDrawable(color: Int, strokeWidth: Float) : GradientDrawable() {
    init {
        // The width is truncated to an int: 2.7f strokes 2 px.
        setStroke(strokeWidth.toInt(), color)
    }
}
