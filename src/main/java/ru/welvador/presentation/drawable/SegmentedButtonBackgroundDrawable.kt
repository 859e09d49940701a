/*
 * Paints one segment and swaps its colours on the checked state. The view passes its state to
 * onStateChange, which flips isChecked and asks for a redraw. draw then rebuilds a path that
 * rounds only the corners on the gravity side, fills it, strokes it and centres the text.
 */
package ru.welvador.presentation.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity

/**
 * Background of one segment of a segmented radio group, keyed on the checked state.
 * position is a horizontal Gravity: the LEFT segment rounds its left corners, the RIGHT one its
 * right corners, any other (CENTER) none. Unchecked: backgroundColor fill and textColor text;
 * checked: borderColor fill and checkedTextColor text. The border is drawn in borderColor.
 * A non-empty text is painted centred (buttons without their own text).
 */
class SegmentedButtonBackgroundDrawable(
    private val text: String,
    position: Int,
    private val backgroundColor: Int,
    private val borderColor: Int,
    private val textColor: Int,
    private val checkedTextColor: Int,
    textSize: Float,
    private val cornerRadius: Float
) : Drawable() {

    /**
     * Masking keeps only the horizontal bits. START masks to LEFT's value and END to RIGHT's,
     * while CENTER masks to CENTER_HORIZONTAL, which rounds no corners.
     */
    private val horizontalGravity = position and Gravity.HORIZONTAL_GRAVITY_MASK

    private var isChecked = false

    /**
     * One dp in pixels: at a density of 3 the border is 3 px wide.
     */
    private val strokeWidth = Resources.getSystem().displayMetrics.density

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = borderColor
        // The qualified name reads the drawable's field, because inside apply a bare strokeWidth
        // is the Paint's own.
        strokeWidth = this@SegmentedButtonBackgroundDrawable.strokeWidth
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        textAlign = Paint.Align.CENTER
    }

    private val path = Path()
    private val rect = RectF()

    override fun isStateful(): Boolean = true

    override fun onStateChange(state: IntArray): Boolean {
        // Only state_checked matters. Pressed or focused changes leave checked as it was, so they
        // return false below and cause no redraw.
        val checked = state.contains(android.R.attr.state_checked)
        if (checked == isChecked) return false
        isChecked = checked
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        // The stroke is centred on the path, so insetting the rect by half the stroke keeps the
        // stroke inside the bounds: a 3 px stroke gives a 1.5 px inset.
        val half = strokeWidth / 2
        rect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half)
        val left = if (horizontalGravity == Gravity.LEFT) cornerRadius else 0f
        val right = if (horizontalGravity == Gravity.RIGHT) cornerRadius else 0f
        path.reset()
        // The radii go in pairs for top-left, top-right, bottom-right and bottom-left, so left
        // fills the first and last pairs.
        path.addRoundRect(rect, floatArrayOf(left, left, right, right, right, right, left, left), Path.Direction.CW)

        fillPaint.color = if (isChecked) borderColor else backgroundColor
        canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, borderPaint)

        if (text.isNotEmpty()) {
            textPaint.color = if (isChecked) checkedTextColor else textColor
            // ascent is negative, so an ascent of −30 and a descent of 8 put the baseline 11 px
            // below the centre, which centres the glyphs vertically.
            val y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text, rect.centerX(), y, textPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        borderPaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        borderPaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
