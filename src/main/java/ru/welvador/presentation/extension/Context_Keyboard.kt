/*
 * Shows or hides the soft keyboard through the Context's InputMethodManager; hiding needs a View
 * whose window token names the target window.
 */
package ru.welvador.presentation.extension

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import org.jetbrains.anko.inputMethodManager

@Suppress("NOTHING_TO_INLINE")
inline fun Context.showKeyboard() {
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun Context.hideKeyboard(view: View) {
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
