/*
 * A GradientDrawable set up once with a stroke and a corner radius, and with no fill colour.
 */
package ru.welvador.presentation.drawable

import android.graphics.drawable.GradientDrawable

/**
 * Rounded outline of the given colour and stroke width. Without a corner radius the ends are fully
 * round (GradientDrawable caps the radius at half the shorter side), as for a pill.
 */
class RoundOutlineDrawable(color: Int, strokeWidth: Float, cornerRadius: Float = Float.MAX_VALUE) : GradientDrawable() {
    init {
        // The stroke width is truncated to an int, so 1.5f draws 1 px.
        setStroke(strokeWidth.toInt(), color)
        this.cornerRadius = cornerRadius
    }
}
