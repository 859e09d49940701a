// Stands in for Anko's org.jetbrains.anko.internals.AnkoInternals (Anko is not served by any registry):
// only the members the app calls.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/**
 * getContext and addView accept only a ViewGroup here. Anko also accepts its AnkoContext and
 * throws AnkoException for any other manager.
 */
object AnkoInternals {
    /** The context views added to [manager] are built with. */
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        else -> throw IllegalArgumentException("$manager is not a ViewGroup")
    }

    /** [ctx] itself for theme 0, else [ctx] themed with [theme]. */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context =
        if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

    fun <T : View> addView(manager: ViewManager, view: T) = when (manager) {
        is ViewGroup -> manager.addView(view)
        else -> throw IllegalArgumentException("$manager is not a ViewGroup")
    }

    /** Getter of a write-only property. */
    fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")
}
