// Stands in for Anko's org.jetbrains.anko.custom (Anko is not served by any registry): only the members the app
// calls. Every view DSL function of these stubs goes through ankoView: the view is made (with the theme, if one
// is given), its init block runs, then it is added to the parent ViewGroup; from a Context it is only returned.
package org.jetbrains.anko.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(themedContext(parentContext(this), theme))
    view.init()
    addToParent(this, view)
    return view
}

inline fun <T : View> Context.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val view = factory(themedContext(this, theme))
    view.init()
    return view
}

inline fun <reified T : View> ViewManager.customView(theme: Int = 0, init: T.() -> Unit = {}): T =
    ankoView({ newView(T::class.java, it) }, theme, init)

inline fun <reified T : View> Context.customView(theme: Int = 0, init: T.() -> Unit = {}): T =
    ankoView({ newView(T::class.java, it) }, theme, init)

@PublishedApi
internal fun parentContext(manager: ViewManager): Context =
    (manager as? ViewGroup)?.context ?: throw IllegalArgumentException("$manager is not a ViewGroup")

@PublishedApi
internal fun themedContext(ctx: Context, theme: Int): Context =
    if (theme == 0) ctx else ContextThemeWrapper(ctx, theme)

@PublishedApi
internal fun addToParent(manager: ViewManager, view: View) {
    (manager as? ViewGroup ?: throw IllegalArgumentException("$manager is not a ViewGroup")).addView(view)
}

/** A view of [type] made by its (Context) constructor, else by its (Context, AttributeSet) one. */
@PublishedApi
internal fun <T : View> newView(type: Class<T>, ctx: Context): T =
    try {
        type.getConstructor(Context::class.java).newInstance(ctx)
    } catch (e: NoSuchMethodException) {
        type.getConstructor(Context::class.java, AttributeSet::class.java).newInstance(ctx, null)
    }
