/*
 * Formats numbers as text with spaces between digit groups, and provides chainable helpers for
 * building styled text. Each apply* function sets one span on a SpannableString and returns that
 * same string, so calls can be chained inside the lambda given to block, lineFeed or htmlBlock.
 * Those functions wrap their text in a new SpannableString, let the lambda style it, and append
 * the result to the builder. Because append returns the builder, a whole styled paragraph can be
 * written as one chain.
 */
package ru.welvador.presentation.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.ScaleXSpan
import android.text.style.SuperscriptSpan

import androidx.core.content.ContextCompat

import java.text.DecimalFormat

import ru.welvador.presentation.common.FontCache

/**
 * The pattern keeps at most two fraction digits and drops trailing zeros, so 3.50f gives "3.5" and
 * 2.0f gives "2"; the decimal separator follows the default locale.
 */
fun Float.toTrimedZerosString(): String {
    return DecimalFormat("#.##").format(this)
}


fun Float.toStringWithSpaces(): String {
    val formatter = DecimalFormat("#.##")
    val result: StringBuffer = StringBuffer(formatter.format(this))
    // With a fraction, the start is three characters before the separator:
    // "1234567.89" (separator at 7) starts at 4, giving "1234 567.89", then "1 234 567.89".
    var spaceIndex: Int = when{
        // The separator depends on the locale, so either a comma or a period counts as the decimal
        // point.
        result.contains(Regex("[,.]")) -> result.indexOfFirst { it == ',' || it == '.' } - 3
        else -> result.length - 3
    }
    // Spaces are inserted from right to left, so each insert shifts only characters after it and
    // the smaller indexes still to come stay correct.
    while (spaceIndex > 0) {
        result.insert(spaceIndex, " ")
        spaceIndex -= 3
    }
    return result.toString()
}


fun Int.toStringWithSpaces(): String {
    val result: StringBuffer = StringBuffer(toString())
    // Same grouping as the Float version, without a fraction: for 1234567 the index starts at 4,
    // giving "1234 567", then 1, giving "1 234 567", and the loop stops at -2. Numbers of three
    // digits or fewer get no space.
    var spaceIndex: Int = result.length-3
    while (spaceIndex > 0) {
        result.insert(spaceIndex, " ")
        spaceIndex -= 3
    }
    return result.toString()
}

fun Long.toStringWithSpaces(): String {
    val result: StringBuffer = StringBuffer(toString())
    // Identical to the Int version, applied to the Long's decimal text.
    var spaceIndex: Int = result.length-3
    while (spaceIndex > 0) {
        result.insert(spaceIndex, " ")
        spaceIndex -= 3
    }
    return result.toString()
}

/**
 * The default range covers the whole string, and SPAN_EXCLUSIVE_EXCLUSIVE stops the span from
 * spreading onto text inserted at its edges. Every apply* function below uses the same defaults
 * and returns this.
 */
fun SpannableString.applySizeSpan(size: Int, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(AbsoluteSizeSpan(size), start, end, flags)
    return this
}

fun SpannableString.applyColorSpan(color: Int, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(ForegroundColorSpan(color), start, end, flags)
    return this
}

/**
 * The four font functions differ only in the key passed to FontCache.getFont, whose result
 * TypefaceSpan2 wraps.
 */
fun SpannableString.applyLightFontFamilySpan(start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(
        TypefaceSpan2(FontCache.getFont("roboto-light")),
        start,
        end,
        flags
    )
    return this
}

fun SpannableString.applyRegularFontFamilySpan(start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(
        TypefaceSpan2(FontCache.getFont("roboto-regular")),
        start,
        end,
        flags
    )
    return this
}

fun SpannableString.applyMediumFontFamilySpan(start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(
        TypefaceSpan2(FontCache.getFont("roboto-medium")),
        start,
        end,
        flags
    )
    return this
}

fun SpannableString.applyBoldFontFamilySpan(start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(
        TypefaceSpan2(FontCache.getFont("roboto-bold")),
        start,
        end,
        flags
    )
    return this
}



fun SpannableString.applyScaleXSpan(proportion: Float, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(ScaleXSpan(proportion), start, end, flags)
    return this
}

fun SpannableString.applyRelativeSizeSpan(proportion: Float, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(RelativeSizeSpan(proportion), start, end, flags)
    return this
}


fun SpannableString.applySuperscriptSpan(start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(SuperscriptSpan(), start, end, flags)
    return this
}

fun SpannableString.applyLineSpacingSpan(spacing: Int, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(LineSpacingSpan(spacing), start, end, flags)
    return this
}

/**
 * Accepts any span object, for styles that have no dedicated function here.
 */
fun SpannableString.applySpan(what: Any, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(what, start, end, flags)
    return this
}

fun SpannableString.applyImageSpan(drawable: Drawable, verticalAlign: Int = ImageSpan.ALIGN_BASELINE, start: Int = 0, end: Int = length, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE): SpannableString {
    setSpan(ImageSpan(drawable, verticalAlign), start, end, flags)
    return this
}

/**
 * The lambda receives a new SpannableString built from text and must return the string to append,
 * usually this at the end of an apply* chain.
 */
inline fun SpannableStringBuilder.block(text: CharSequence, f: SpannableString.() -> SpannableString) = append(f(SpannableString(text)))

fun SpannableStringBuilder.block(text: CharSequence) = append(text)

/**
 * ImageSpan draws the drawable within its bounds, so the bounds are set first, with the intrinsic
 * size used for any missing dimension. This changes the bounds of the passed drawable itself. A
 * null drawable still appends one space, so the text length is the same either way.
 */
fun SpannableStringBuilder.drawableBlock(drawable: Drawable?, verticalAlign: Int = ImageSpan.ALIGN_BASELINE, width: Int? = null, height: Int? = null) : SpannableStringBuilder {
    return drawable?.let {
        val builder = SpannableString(" ")
        it.bounds.set(0, 0, width ?: it.intrinsicWidth,height ?: it.intrinsicHeight)
        builder.setSpan(ImageSpan(it, verticalAlign), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append(builder)
    } ?: kotlin.run {
        append(SpannableString(" "))
    }
}

/**
 * Works like the Drawable overload, but loads the drawable from the resource id; if no drawable is
 * returned, a plain space is appended.
 */
fun SpannableStringBuilder.drawableBlock(resId: Int, context: Context, verticalAlign: Int = ImageSpan.ALIGN_BASELINE, width: Int? = null, height: Int? = null) : SpannableStringBuilder{
    val drawable = ContextCompat.getDrawable(context, resId)
    drawable?.bounds?.set(0, 0, width ?: drawable.intrinsicWidth,height ?: drawable.intrinsicHeight)

    return drawable?.let {
        val builder = SpannableString(" ")
        builder.setSpan(ImageSpan(it, verticalAlign), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        append(builder)
    } ?: kotlin.run {
        append(SpannableString(" "))
    }
}

fun SpannableStringBuilder.space() = append(" ")

/**
 * The range 1..count is empty for zero or negative counts, so space(3) appends three spaces and
 * space(0) appends nothing.
 */
fun SpannableStringBuilder.space(count: Int) = append((1..count).joinToString(""){" "})

fun SpannableStringBuilder.lineFeed(count: Int = 1)  = append((1..count).joinToString(""){"\n"})

/**
 * Like block, but the lambda styles the newline characters themselves.
 */
inline fun SpannableStringBuilder.lineFeed(count: Int = 1, f: SpannableString.() -> SpannableString) = append(f(SpannableString((1..count).joinToString(""){"\n"})))

/**
 * Parses the HTML into a Spanned and copies it into a SpannableString, so the lambda can add spans
 * before it is appended.
 */
inline fun SpannableStringBuilder.htmlBlock(htmlText: String, f: SpannableString.() -> SpannableString) = append(f(SpannableString(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY) // for 24 api and more
} else {
    Html.fromHtml(htmlText)// or for older api
})))

fun SpannableStringBuilder.htmlBlock(htmlText: String) = append(SpannableString(
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY) // for 24 api and more
} else {
    Html.fromHtml(htmlText)// or for older api
}))

inline fun String.fromHtml(): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY) // for 24 api and more
} else {
    Html.fromHtml(this)// or for older api
}
