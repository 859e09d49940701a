// Stands in for Anko's org.jetbrains.anko.custom (Anko is not served by any registry): only the members the app
// calls. Every view DSL function of these stubs goes through ankoView: the view is made (with the theme, if one
// is given), its init block runs, then it is added to the parent ViewGroup; from a Context it is only returned.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun <T : View> Context.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.wrapContextIfNeeded(this, theme))
    view.init()
    return view
}

/**
 * Needs a (Context) constructor, else getConstructor throws NoSuchMethodException; Anko also tries
 * (Context, AttributeSet) with null attributes.
 */
inline fun <reified T : View> ViewManager.customView(theme: Int = 0, init: T.() -> Unit = {}): T =
    ankoView({ newView(T::class.java, it) }, theme, init)

inline fun <reified T : View> Context.customView(theme: Int = 0, init: T.() -> Unit = {}): T =
    ankoView({ newView(T::class.java, it) }, theme, init)

/** A view of [type] made by its (Context) constructor. */
@PublishedApi
internal fun <T : View> newView(type: Class<T>, ctx: Context): T = type.getConstructor(Context::class.java).newInstance(ctx)
