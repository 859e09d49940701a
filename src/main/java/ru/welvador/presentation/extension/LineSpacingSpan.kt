/*
 * chooseHeight edits the metrics of each covered line in place.
 */
package ru.welvador.presentation.extension

import android.graphics.Paint
import android.text.style.LineHeightSpan

/**
 * Adds [spacing] px below every line the span covers (used by applyLineSpacingSpan).
 */
class LineSpacingSpan(private val spacing: Int) : LineHeightSpan {
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt) {
        // Raising descent and bottom, but not ascent, puts all the extra space under the text.
        fm.descent += spacing
        fm.bottom += spacing
    }
}
