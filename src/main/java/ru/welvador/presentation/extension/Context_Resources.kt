/*
 * Short extensions that resolve colors, strings, plurals, drawables and arrays from resources,
 * most in a Context form and a View form that goes through the view's context. It also builds Anko
 * spinner item factories: lambdas taking a width and a label and returning a 50dp-high frame with
 * a styled, vertically centred text view. The last two helpers read display size in pixels.
 */
package ru.welvador.presentation.extension

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.AbsListView

import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView

import ru.welvador.R

inline fun Context.color(@ColorRes colorRes: Int) =
    ContextCompat.getColor(this, colorRes)

inline fun View.color(@ColorRes colorRes: Int) =
    ContextCompat.getColor(context, colorRes)

/**
 * The one color is used for every state.
 */
inline fun Int.toColorStateList(): ColorStateList =
    ColorStateList.valueOf(this)

inline fun Context.colorStateList(@ColorRes colorRes: Int) =
    ContextCompat.getColorStateList(this, colorRes)

inline fun View.colorStateList(@ColorRes colorRes: Int) =
    ContextCompat.getColorStateList(context, colorRes)

inline fun Context.stringArray(@ArrayRes stringRes: Int) =
    resources.getStringArray(stringRes)

inline fun View.stringArray(@ArrayRes stringRes: Int) =
    context.resources.getStringArray(stringRes)

inline fun Context.string(@StringRes stringRes: Int): String =
    getString(stringRes)

/**
 * The resource string is a format pattern in the default locale, so pattern "%d items" with args 3
 * gives "3 items".
 */
inline fun Context.string(@StringRes stringRes: Int, vararg args: Any): String =
    String.format(getString(stringRes), *args)

inline fun View.string(@StringRes stringRes: Int): String =
    context.getString(stringRes)

/**
 * This View form accepts null args, which String.format prints as "null".
 */
inline fun View.string(@StringRes stringRes: Int, vararg args: Any?): String =
    String.format(context.getString(stringRes), *args)

inline fun Context.quantityString(@PluralsRes stringRes: Int, quantity: Int): String =
    resources.getQuantityString(stringRes, quantity)

/**
 * Quantity only picks the plural form, so the count must also be passed in args to appear in the
 * text.
 */
inline fun Context.quantityString(@PluralsRes stringRes: Int, quantity: Int, vararg args: Any): String =
    String.format(resources.getQuantityString(stringRes, quantity), *args)

inline fun View.quantityString(@PluralsRes stringRes: Int, quantity: Int) =
    context.resources.getQuantityString(stringRes, quantity)

inline fun View.quantityString(@PluralsRes stringRes: Int, quantity: Int, vararg args: Any) =
    String.format(context.resources.getQuantityString(stringRes, quantity), *args)

inline fun Context.drawable(@DrawableRes drawableRes: Int) =
    ContextCompat.getDrawable(this, drawableRes)

inline fun View.drawable(@DrawableRes drawableRes: Int) =
    ContextCompat.getDrawable(context, drawableRes)

/**
 * isDropDown switches size, color and font between the drop-down row style and the closed spinner
 * style.
 */
fun Context.spinnerItemProvider(isDropDown: Boolean) = { width: Int, label: String ->
    frameLayout {
        // The frame is a list row, so it needs AbsListView params; dip converts the fixed 50dp
        // height to pixels.
        layoutParams =
            AbsListView.LayoutParams(
                width,
                dip(50)
            )
        textView(label) {
            horizontalPadding = dimen(R.dimen.padding_horizontal)
            textSizeDimen = if (isDropDown) R.dimen.text_large else R.dimen.text_head
            gravity = Gravity.CENTER_VERTICAL
            textColorResource = if (isDropDown) R.color.onSecondary else R.color.onPrimary
            if (isDropDown) applyLightFontFamily() else applyMediumFontFamily()
        }.lparams(matchParent, matchParent)
    }
}


/**
 * Only the text color changes here, gray when isHint is true; labels take two lines and longer
 * ones end with an ellipsis.
 */
fun Context.spinnerHintItemProvider(isHint: Boolean = false) = { width: Int, label: String ->
    frameLayout {
        layoutParams =
            AbsListView.LayoutParams(width, dip(50))
        textView(label) {
            horizontalPadding = dimen(R.dimen.padding_horizontal)
            textSizeDimen = R.dimen.text_large
            gravity = Gravity.CENTER_VERTICAL
            textColor = color(if (isHint) R.color.text_gray else R.color.onSecondary)
            maxLines = 2
            lines = 2
            ellipsize = TextUtils.TruncateAt.END
            applyLightFontFamily()
        }.lparams(matchParent, matchParent)
    }
}

inline fun Context.height() =
    resources.displayMetrics.heightPixels

inline fun Context.width() =
    resources.displayMetrics.widthPixels
