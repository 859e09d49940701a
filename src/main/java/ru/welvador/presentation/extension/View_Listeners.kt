/*
 * Adds anonymous ViewTreeObserver listeners to a view: one runs its block once, at the first
 * layout where the view has nonzero size, then removes itself; the other runs on every scroll
 * change and stays registered.
 */
package ru.welvador.presentation.extension

import android.view.View
import android.view.ViewTreeObserver

inline fun <T : View> T.afterMeasured(crossinline f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Zero-size layouts are skipped and leave the listener attached.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                this@afterMeasured.f()
            }
        }
    })
}

inline fun <T : View> T.addOnScrollChanged(crossinline listener: T.() -> Unit) {
    viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            this@addOnScrollChanged.listener()
        }
    })
}
