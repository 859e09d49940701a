/*
 * Takes up no room and paints nothing: every drawing call is a no-op, and the zero intrinsic size
 * means the view reserves no space for it.
 */
package ru.welvador.presentation.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws nothing and has no size: set as a radio button's button drawable it hides the circle.
 */
class NoneDrawable : Drawable() {
    override fun draw(canvas: Canvas) = Unit

    override fun setAlpha(alpha: Int) = Unit

    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    override fun getOpacity(): Int = PixelFormat.TRANSPARENT

    override fun getIntrinsicWidth(): Int = 0

    override fun getIntrinsicHeight(): Int = 0
}
