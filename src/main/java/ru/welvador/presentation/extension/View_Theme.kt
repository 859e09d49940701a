/*
 * Styles views in place: elevation and outline for shadows, toolbar colours, fonts from FontCache,
 * a write-only hint colour, decoro input masks and EditText input types. Each function changes its
 * receiver directly, so later calls win, e.g. applyNumberType after applyCapWords drops the caps
 * flag.
 */
package ru.welvador.presentation.extension

import android.os.Build
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputLayout
import kotlin.DeprecationLevel
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.internals.AnkoInternals
import ru.tinkoff.decoro.MaskImpl
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser
import ru.tinkoff.decoro.watchers.MaskFormatWatcher
import ru.welvador.R
import ru.welvador.presentation.common.FontCache

fun View.applyNoElevation() {
    // Zero elevation and no outline provider together leave no shadow on API 21 and up.
    ViewCompat.setElevation(this, 0.0f)
    if (Build.VERSION.SDK_INT >= 21) {
        outlineProvider = null
    }
}

fun View.applyElevation(elevation: Int) {
    ViewCompat.setElevation(this, elevation.toFloat())
    if (Build.VERSION.SDK_INT >= 21) {
        // BACKGROUND makes the shadow follow the background drawable's shape.
        outlineProvider = ViewOutlineProvider.BACKGROUND
    }
}

/* Toolbar apply methods */

fun Toolbar.applyPrimaryStyle() {
    backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
}

fun Toolbar.applyTransparentStyle() {
    backgroundColor = ContextCompat.getColor(context, R.color.transparent)
}

fun Toolbar.applyDefaultElevation() {
    // dimen returns the dimension in pixels, which setElevation expects.
    ViewCompat.setElevation(this, context.dimen(R.dimen.toolbar_elevation).toFloat())
    if (Build.VERSION.SDK_INT >= 21) {
        outlineProvider = ViewOutlineProvider.BACKGROUND
    }
}



var TextView.hintColorResource: Int
    /**
     * Write-only: reading it is a compile error, and the value set is a color resource id that is
     * resolved to a color first.
     */
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = AnkoInternals.noGetter()
    set(v) = setHintTextColor(ContextCompat.getColor(context, v))

/* TextView apply methods */

inline fun TextView.buildText(f: SpannableStringBuilder.() -> Unit) {
    val builder = SpannableStringBuilder()
    builder.f()
    // The text is assigned once, after the block has appended everything.
    text = builder
}

fun TextView.applyMediumFontFamily() {
    setTypeface(FontCache.getFont("roboto-medium"))
}

fun TextView.applyRegularFontFamily() {
    setTypeface(FontCache.getFont("roboto-regular"))
}

fun TextView.applyLightFontFamily() {
    setTypeface(FontCache.getFont("roboto-light"))
}

fun TextInputLayout.applyLightFontFamily() {
    setTypeface(FontCache.getFont("roboto-light"))
}

fun TextView.applyMask(maskText: String,
                       isHideHardcodedHead: Boolean = false,
                       isFill: Boolean = true) {
    // Each underscore in maskText becomes a digit slot, and other characters stay as fixed text.
    val slots = UnderscoreDigitSlotsParser().parseSlots(maskText)
    val mask = MaskImpl.createTerminated(slots)
    mask.isHideHardcodedHead = isHideHardcodedHead
    MaskFormatWatcher(mask).apply {
        when (isFill) {
            // installOnAndFill also fills the view with the mask's text on install, while
            // installOn does not.
            true -> installOnAndFill(this@applyMask)
            else -> installOn(this@applyMask)
        }
    }
}

fun EditText.applyRawNumberType() {
    // setRawInputType selects the signed numeric keyboard without replacing the key listener,
    // unlike applyNumberType.
    setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED)
}

fun EditText.applyCapSentences() {
    // The flag is ORed in, so the existing input class and flags stay.
    inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
}

fun EditText.applyCapCharacters() {
    inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
}

fun EditText.applyCapWords() {
    inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_WORDS
}

fun EditText.applyNumberType() {
    // Replaces the whole input type, dropping any caps flags set earlier.
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
}

fun EditText.applyNumberTypeWithSpace() {
    inputType = InputType.TYPE_CLASS_NUMBER
    // Set after inputType because that setter installs its own key listener; this one also accepts
    // spaces.
    keyListener = DigitsKeyListener.getInstance("0123456789 ")
}

fun View.applyDefaultCardElevation() {
    ViewCompat.setElevation(this, context.dimen(R.dimen.card_elevation).toFloat())
    if (Build.VERSION.SDK_INT >= 21) {
        outlineProvider = ViewOutlineProvider.BACKGROUND
    }
}
