// Stands in for Anko's org.jetbrains.anko.appcompat.v7 (Anko is not served by any registry): only the members the
// app calls, on the AndroidX appcompat widgets.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.internals.AnkoInternals

open class _Toolbar(ctx: Context) : Toolbar(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: Toolbar.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = Toolbar.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _LinearLayoutCompat(ctx: Context) : LinearLayoutCompat(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: LinearLayoutCompat.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayoutCompat.LayoutParams(width, height).apply(init)
        return this
    }

    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, weight: Float,
        init: LinearLayoutCompat.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = LinearLayoutCompat.LayoutParams(width, height, weight).apply(init)
        return this
    }
}

/**
 * Unlike Anko's toolbar, which takes only init and always builds with theme 0, this one also
 * accepts a theme, so it does the same as themedToolbar when one is passed; Anko's themedToolbar
 * also defaults the theme to 0, while this one requires it.
 */
inline fun ViewManager.toolbar(theme: Int = 0, init: _Toolbar.() -> Unit = {}): Toolbar =
    ankoView({ _Toolbar(it) }, theme, init)

inline fun ViewManager.themedToolbar(theme: Int, init: _Toolbar.() -> Unit = {}): Toolbar =
    ankoView({ _Toolbar(it) }, theme, init)

inline fun ViewManager.linearLayoutCompat(init: _LinearLayoutCompat.() -> Unit = {}): LinearLayoutCompat =
    ankoView({ _LinearLayoutCompat(it) }, 0, init)

inline fun ViewManager.tintedRadioButton(init: AppCompatRadioButton.() -> Unit = {}): RadioButton =
    ankoView({ AppCompatRadioButton(it) }, 0, init)

inline fun ViewManager.tintedImageView(init: AppCompatImageView.() -> Unit = {}): ImageView =
    ankoView({ AppCompatImageView(it) }, 0, init)

inline fun ViewManager.switchCompat(init: SwitchCompat.() -> Unit = {}): SwitchCompat =
    ankoView({ SwitchCompat(it) }, 0, init)

/** The title from a string resource; write-only. */
var Toolbar.titleResource: Int
    get() = AnkoInternals.noGetter()
    set(v) = setTitle(v)

/** The navigation icon from a drawable resource; write-only. */
var Toolbar.navigationIconResource: Int
    get() = AnkoInternals.noGetter()
    set(v) = setNavigationIcon(v)

@JvmName("setTitleRes")
fun Toolbar.setTitleResource(titleId: Int) = setTitle(titleId)

@JvmName("setNavigationIconRes")
fun Toolbar.setNavigationIconResource(iconId: Int) = setNavigationIcon(iconId)
