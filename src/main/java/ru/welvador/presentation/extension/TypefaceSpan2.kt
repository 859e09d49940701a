/*
 * Sets a fixed typeface for drawing and measuring, faking any bold or italic the paint's previous
 * typeface had that the new one lacks.
 */
package ru.welvador.presentation.extension

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan2(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        apply(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    // Emulates the bold/italic of the previous typeface that the new one doesn't provide itself
    private fun apply(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // Style bits the old typeface has but the new one lacks: old BOLD_ITALIC (3) with new
        // ITALIC (2) gives 1, so only bold is faked.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }
}
