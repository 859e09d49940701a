/*
 * Configures a GradientDrawable once, in init, with a solid colour and one radius shared by all
 * four corners.
 */
package ru.welvador.presentation.drawable

import android.graphics.drawable.GradientDrawable

/**
 * Rectangle filled with the given colour, with rounded corners.
 */
class RoundFillDrawable(color: Int, cornerRadius: Float) : GradientDrawable() {
    init {
        setColor(color)
        this.cornerRadius = cornerRadius
    }
}
