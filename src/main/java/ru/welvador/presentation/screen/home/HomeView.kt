/*
 * Builds the home screen with Anko: a DrawerLayout holding a content frame, a full-size loading
 * overlay and a start-side navigation drawer. The drawer's menu items are configured from
 * HomeMenuViewModel items evaluated against Preferences. createView must run before the other
 * methods, since it assigns the lateinit layout fields they use; only isDrawerOpen guards against
 * an earlier call. Drawer selections are mapped back to their view models and forwarded to the
 * controller, and then the drawer closes.
 */
package ru.welvador.presentation.screen.home

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.design.navigationView
import org.jetbrains.anko.support.v4.drawerLayout
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.viewmodel.HomeMenuViewModel

class HomeView(
    override val controller: HomeContract.Controller,
    private val activity: AppCompatActivity,
    private val homeMenu: HomeMenuViewModel,
    private val preferences: Preferences
) : HomeContract.View, BaseContract.ViewLifecycleListener {

    /**
     * Both fields are assigned inside createView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var contentLayout: ViewGroup
    override lateinit var drawerLayout: DrawerLayout

    private lateinit var navigationView: NavigationView
    private lateinit var loadingLayout: View

    override fun createView(container: ViewGroup): DrawerLayout {
        return container.context.drawerLayout {
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

            drawerLayout = this

            id = R.id.home_drawer

            // Also paints the activity window with the primary color, matching the content and
            // drawer backgrounds set below.
            activity.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.primary)))

            contentLayout = frameLayout {
                id = R.id.home_content

                setBackgroundResource(R.color.primary)
            }.lparams(matchParent, matchParent)

            // Added after the content frame, so it is drawn over it; being full-size and
            // clickable, it swallows touches on the content while visible.
            loadingLayout = frameLayout {
                visibility = View.GONE
                isClickable = true
            }.lparams(matchParent, matchParent)

            navigationView = navigationView {
                id = R.id.home_navigation

                setBackgroundResource(R.color.primary)
                // In both color state lists below, the first set (negative state_enabled) matches
                // disabled items and maps them to text_gray_light, while enabled items get
                // onPrimary; the first matching set wins, so order matters.
                setItemTextAppearance(R.style.AppTheme_Navigation_TextAppearance)

                // Set menu item text color
                itemTextColor = ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                        ContextCompat.getColor(context, R.color.text_gray_light),
                        ContextCompat.getColor(context, R.color.onPrimary)
                    )
                )

                // Set menu item icon tint
                itemIconTintList = ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                        ContextCompat.getColor(context, R.color.text_gray_light),
                        ContextCompat.getColor(context, R.color.onPrimary)
                    )
                )

                // Header is a frame padded 10dp from the top, with the logo centered in it.
                addHeaderView(context.frameLayout {
                    topPadding = dip(10)

                    imageView {
                        setImageResource(R.drawable.img_logo)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER
                    }
                })

                // Inflate navigation drawer menu
                inflateMenu(R.menu.home_drawer)

                // Configure menu items
                homeMenu.items.forEachIndexed { i, model ->
                    menu.findItem(model.id)?.let { item ->
                        item.isVisible = model.visibleProvider(preferences)
                        // Models whose id has no item in the inflated menu are skipped by the safe
                        // call. For found items, visibility and enabled state come from the
                        // model's providers, evaluated once at creation, and the icon is a 24dp
                        // Iconics drawable with 3dp padding.
                        item.icon = IconicsDrawable(context, model.icon).size(IconicsSize.dp(24)).padding(
                            IconicsSize.dp(3)
                        ).color(IconicsColor.colorInt(Color.BLACK))

                        // Only index 0 starts checked; if the first model has no matching menu
                        // item, nothing starts checked.
                        item.isChecked = i == 0

                        item.isEnabled = model.enableProvider(preferences)
                    }
                }

                // Set on navigation item even callback
                setNavigationItemSelectedListener { menuItem ->
                    homeMenu.items
                        .firstOrNull { it.id == menuItem.itemId }?.let(controller::onMenuItemPressed)

                    // Runs even when no model matches the selected item, so such items still close
                    // the drawer and become checked.
                    drawerLayout.closeDrawer(Gravity.START)

                    menuItem.isChecked = true

                    // Returning true marks the selection as handled so the item is shown as
                    // selected.
                    true
                }
            }.lparams(wrapContent, matchParent) {
                // START gravity makes this the drawer that toggleDrawer and isDrawerOpen act on.
                gravity = Gravity.START
            }
        }
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    override fun setDrawerLock(lockMode: Boolean) {
        drawerLayout.setDrawerLockMode(if (lockMode) {
            // true passes 1 and false passes 0; with no gravity given, the mode applies to every
            // drawer in the layout.
            1
        } else {
            0
        })
    }

    override fun toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            drawerLayout.openDrawer(Gravity.START)
        }
    }

    override fun isDrawerOpen(): Boolean {
        // Returns false instead of throwing when createView has not yet assigned drawerLayout.
        if (::drawerLayout.isInitialized.not()) return false
        return drawerLayout.isDrawerOpen(Gravity.START)
    }

    override fun showNotification(title: String, message: String, author: String) {
        AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(title)
            // Author goes after a blank line, e.g. message "Hello" and author "Admin" give
            // "Hello\n\nAdmin".
            setMessage("$message\n\n$author")

            // Empty listener; the dialog's default button behaviour dismisses it.
            setPositiveButton(android.R.string.yes) { _, _ -> }
            show()
        }
    }
}
