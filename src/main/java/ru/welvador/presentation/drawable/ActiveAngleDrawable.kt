/*
 * Fills a bottom corner of the bounds: draw centres a circle on the chosen bottom corner and clips
 * it to the bounds, so only the part inside the bounds is painted.
 */
package ru.welvador.presentation.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A quarter disc of the given colour anchored in one corner of the bounds; its radius is the
 * smaller side of the bounds (the editor's drop corners are square).
 */
class ActiveAngleDrawable(private val angle: Angle, color: Int) : Drawable() {

    enum class Angle {
        BOTTOM_LEFT, BOTTOM_RIGHT
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        // this.color is the Paint's own colour, set from the constructor argument of the same
        // name.
        this.color = color
    }

    override fun draw(canvas: Canvas) {
        // Bounds 40×30 give radius 30: the arc runs from 30 px along the bottom edge up to the top
        // of the near side.
        val radius = minOf(bounds.width(), bounds.height()).toFloat()
        val cx = when (angle) {
            Angle.BOTTOM_LEFT -> bounds.left.toFloat()
            Angle.BOTTOM_RIGHT -> bounds.right.toFloat()
        }
        val cy = bounds.bottom.toFloat()
        canvas.save()
        // save and restore keep this clip from limiting whatever is drawn on the canvas
        // afterwards.
        canvas.clipRect(bounds)
        canvas.drawCircle(cx, cy, radius, paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
