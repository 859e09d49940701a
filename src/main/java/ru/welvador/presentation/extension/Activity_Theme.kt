/*
 * Extension functions that set the activity window's status bar color, either to a given color or
 * to an app color resource. The primary and secondary variants resolve a color and hand it to
 * applyStatusBarColor. The translucent variant sets its own flags instead. Below Lollipop every
 * function leaves the window untouched.
 */
package ru.welvador.presentation.extension

import android.app.Activity
import android.os.Build
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import ru.welvador.R

fun Activity.applyStatusBarColor(@ColorInt color: Int) {
    val window = this.window
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // statusBarColor only shows when translucent status is off and the window draws system bar
        // backgrounds, hence both flag changes first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun Activity.applyPrimaryStatusBarColor() =
    applyStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_primary))

@Suppress("NOTHING_TO_INLINE")
inline fun Activity.applySecondaryStatusBarColor() =
    applyStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_secondary))

@Suppress("NOTHING_TO_INLINE")
inline fun Activity.applyTranslucentStatusBarColor() {
    val window = this.window
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Unlike applyStatusBarColor, translucent status stays on here.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)
    }
}
