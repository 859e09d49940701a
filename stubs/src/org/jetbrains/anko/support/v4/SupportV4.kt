// Stands in for Anko's org.jetbrains.anko.support.v4 (Anko is not served by any registry): only the members the
// app calls, on the AndroidX widgets that replaced the v4 support library.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.Space
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** The receiver of viewPager { } blocks. */
open class _ViewPager(ctx: Context) : ViewPager(ctx)

open class _DrawerLayout(ctx: Context) : DrawerLayout(ctx) {
    /**
     * Only this width/height form exists here and in _NestedScrollView below. Anko's versions also
     * take a gravity, a Context with attributes, or a source LayoutParams to copy.
     */
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: DrawerLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = DrawerLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _NestedScrollView(ctx: Context) : NestedScrollView(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: FrameLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.viewPager(init: _ViewPager.() -> Unit = {}): ViewPager = ankoView({ _ViewPager(it) }, 0, init)

inline fun Context.drawerLayout(init: _DrawerLayout.() -> Unit = {}): DrawerLayout =
    ankoView({ _DrawerLayout(it) }, 0, init)

inline fun ViewManager.nestedScrollView(init: _NestedScrollView.() -> Unit = {}): NestedScrollView =
    ankoView({ _NestedScrollView(it) }, 0, init)

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit = {}): SwipeRefreshLayout =
    ankoView({ SwipeRefreshLayout(it) }, 0, init)

inline fun ViewManager.space(init: Space.() -> Unit = {}): Space = ankoView({ Space(it) }, 0, init)

fun SwipeRefreshLayout.onRefresh(l: () -> Unit) = setOnRefreshListener { l() }
