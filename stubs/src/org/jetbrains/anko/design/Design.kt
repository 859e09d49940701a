// Stands in for Anko's org.jetbrains.anko.design (Anko is not served by any registry): only the members the app
// calls, on the AndroidX coordinatorlayout and Material Components widgets.
package org.jetbrains.anko.design

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _AppBarLayout(ctx: Context) : AppBarLayout(ctx) {
    /**
     * Anko's layout receivers also offer lparams overloads built from a Context with attributes or
     * copied from an existing LayoutParams. This stub gives only this width/height form, and
     * _CoordinatorLayout below is cut down the same way.
     */
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: AppBarLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = AppBarLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _CoordinatorLayout(ctx: Context) : CoordinatorLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: CoordinatorLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = CoordinatorLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** The receiver of bottomNavigationView { } blocks. */
open class _BottomNavigationView(ctx: Context) : BottomNavigationView(ctx)

inline fun ViewManager.appBarLayout(init: _AppBarLayout.() -> Unit = {}): AppBarLayout =
    ankoView({ _AppBarLayout(it) }, 0, init)

inline fun Context.coordinatorLayout(init: _CoordinatorLayout.() -> Unit = {}): CoordinatorLayout =
    ankoView({ _CoordinatorLayout(it) }, 0, init)

inline fun ViewManager.bottomNavigationView(init: _BottomNavigationView.() -> Unit = {}): BottomNavigationView =
    ankoView({ _BottomNavigationView(it) }, 0, init)

inline fun ViewManager.tabLayout(init: TabLayout.() -> Unit = {}): TabLayout = ankoView({ TabLayout(it) }, 0, init)

inline fun ViewManager.floatingActionButton(init: FloatingActionButton.() -> Unit = {}): FloatingActionButton =
    ankoView({ FloatingActionButton(it) }, 0, init)

inline fun ViewManager.navigationView(init: NavigationView.() -> Unit = {}): NavigationView =
    ankoView({ NavigationView(it) }, 0, init)

inline fun ViewManager.textInputLayout(init: TextInputLayout.() -> Unit = {}): TextInputLayout =
    ankoView({ TextInputLayout(it) }, 0, init)

inline fun ViewManager.textInputEditText(init: TextInputEditText.() -> Unit = {}): TextInputEditText =
    ankoView({ TextInputEditText(it) }, 0, init)
