/*
 * Builds the notifications screen in code with the Anko DSL: an app bar holding a toolbar with a
 * refresh action and inbox/outbox tabs, a two-page pager with one list per page, an empty-state
 * message, a loading overlay and a create button. The controller drives it by calling the
 * show/hide methods here, and user actions (navigation, refresh, create, confirming a dialog) go
 * back to the controller. Both list adapters are built with the controller's inboxNotifications
 * and outboxNotifications, and notificationsLoaded only tells them to redraw. createView must run
 * before any other method, because every view reference is a lateinit field assigned only there.
 */
package ru.welvador.presentation.screen.notifications

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.floatingActionButton
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk15.listeners.onClick

import ru.welvador.R
import ru.welvador.domain.model.Notification
import ru.welvador.presentation.decoration.HorizontalDividerDecoration
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.view.NonSwipeableViewPager

class NotificationsView(override val controller: NotificationsContract.Controller, private val activity: AppCompatActivity) : NotificationsContract.View {
    /**
     * The cast requires the controller to also implement UiResolver; if it does not, constructing
     * this view throws ClassCastException.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)

    /**
     * Formats creation times as day.month.year and 24-hour hours:minutes, using the device's
     * default locale.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

    /**
     * All of these are assigned inside createView, so reading one before createView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inboxRecyclerView: RecyclerView
    private lateinit var outboxRecyclerView: RecyclerView
    private lateinit var notFoundText: TextView
    private lateinit var loadingLayout: View
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var createButton: FloatingActionButton
    private lateinit var tabLayout: TabLayout
    private lateinit var toolbar: Toolbar
    private lateinit var viewPager: NonSwipeableViewPager

    override fun createView(container: ViewGroup): RelativeLayout {
        return container.context.relativeLayout {
            backgroundResource = R.color.background_dark

            appBarLayout {
                id = R.id.schedule_app_bar_layout
                backgroundResource = R.color.toolbar_primary_background

                toolbar = toolbar(R.style.AppTheme_Toolbar) {
                    id = R.id.toolbar
                    titleResource = R.string.notification_list_title
                    navigationIconResource = R.drawable.ic_menu_white_24dp
                    backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                    setNavigationOnClickListener { controller.onNavigationPressed() }

                    // This item id is the one the menu click listener below matches to trigger a
                    // reload.
                    menu.add(0, R.id.notification_menu_item_update, 0, R.string.notification_update).apply {
                        val icon = IconicsDrawable(activity, FontAwesome.Icon.faw_sync_alt)
                            .color(IconicsColor.colorRes(R.color.white))
                            .padding(IconicsSize.dp(3))
                            .size(IconicsSize.dp(24))

                        setIcon(icon)
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        setVisible(true)
                    }

                    // Returning true marks the click as handled; let { true } drops whatever
                    // loadNotifications returns, and any other item id returns false so default
                    // handling continues.
                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.notification_menu_item_update ->
                                controller.loadNotifications().let { true }
                            else -> false
                        }
                    }
                }.lparams(matchParent, dimen(R.dimen.toolbar_height))

                tabLayout = tabLayout {
                    tabMode = TabLayout.MODE_FIXED
                    tabGravity = TabLayout.GRAVITY_FILL

                    // ColorStateList uses the first state set that matches: selected tabs get the
                    // full onPrimary colour, unselected ones get the same colour with alpha 150
                    // out of 255.
                    val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(-android.R.attr.state_selected))
                    val colors = intArrayOf(ContextCompat.getColor(context, R.color.onPrimary), ContextCompat.getColor(context, R.color.onPrimary).withAlpha(150))
                    tabTextColors = ColorStateList(states, colors)

                    setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.white))
                }.lparams(matchParent, dimen(R.dimen.schedule_tab_layout_height))
            }.lparams(matchParent, wrapContent) { alignParentTop() }

            verticalLayout {
                // ankoView plugs the custom pager into the DSL, and theme 0 applies no extra
                // theme. The two frameLayout blocks inside become the pager's direct children,
                // which the adapter below serves as pages.
                ankoView({ ctx: Context -> NonSwipeableViewPager(ctx) }, theme = 0) {
                    viewPager = this
                    // A limit of 3 is above the 2 pages, so both pages stay attached and neither
                    // is ever destroyed.
                    offscreenPageLimit = 3
                    backgroundResource = R.color.background_dark
                    overScrollMode = View.OVER_SCROLL_NEVER

                    frameLayout {
                        inboxRecyclerView = recyclerView {
                            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            // The click callback gets an adapter position and looks it up in the
                            // controller's inbox list at click time, so that list has to match
                            // what the adapter is showing.
                            adapter = NotificationsAdapter(controller.inboxNotifications) { position ->
                                showNotification(controller.inboxNotifications[position])
                            }
                            addItemDecoration(HorizontalDividerDecoration.Builder()
                                .color(ContextCompat.getColor(context, R.color.background_dark))
                                .size(dip(1))
                                .showLastDivider().build())
                        }.lparams(matchParent, matchParent)
                    }

                    frameLayout {
                        outboxRecyclerView = recyclerView {
                            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            // Same as the inbox page, but positions index into the controller's
                            // outbox list.
                            adapter = NotificationsAdapter(controller.outboxNotifications) { position ->
                                showNotification(controller.outboxNotifications[position])
                            }
                            addItemDecoration(HorizontalDividerDecoration.Builder()
                                .color(ContextCompat.getColor(context, R.color.background_dark))
                                .size(dip(1))
                                .showLastDivider().build())
                        }.lparams(matchParent, matchParent)
                    }

                    // Pages are the two frame layouts added above
                    adapter = object : PagerAdapter() {
                        // Uses identity, because instantiateItem returns the page view itself as
                        // the key object.
                        override fun isViewFromObject(view: View, obj: Any): Boolean {
                            return view == obj
                        }

                        // Returns the frame layout that is already a child at that index (0 inbox,
                        // 1 outbox) instead of adding a new view to the container.
                        override fun instantiateItem(container: ViewGroup, position: Int): View {
                            return getChildAt(position)
                        }

                        // setupWithViewPager uses these titles as tab labels; the empty-string
                        // branch is never reached while getCount returns 2.
                        override fun getPageTitle(position: Int): CharSequence {
                            return when(position) {
                                0 -> activity.getString(R.string.notification_list_incoming)
                                1 -> activity.getString(R.string.notification_list_outgoing)
                                else -> ""
                            }
                        }

                        // Left empty on purpose: the pages are permanent children of the pager and
                        // must not be removed.
                        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
                        }

                        override fun getCount(): Int {
                            return 2
                        }
                    }

                    // tabLayout is already set because the app bar block runs first. This call
                    // creates one tab per page from getPageTitle and keeps the selected tab and
                    // the current page in sync.
                    tabLayout.setupWithViewPager(this)
                }
            }.lparams(matchParent, matchParent) { below(R.id.schedule_app_bar_layout) }

            // Takes the same area below the app bar as the pager and stays hidden until
            // showNotFoundMessage is called.
            notFoundLayout = frameLayout {
                visibility = View.GONE

                notFoundText = textView {
                    textSizeDimen = R.dimen.text_large
                    textColorResource = R.color.text_gray_light
                    gravity = Gravity.CENTER
                    isAllCaps = true

                    applyMediumFontFamily()
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.CENTER
                    horizontalMargin = dimen(R.dimen.padding_horizontal)
                }
            }.lparams(matchParent, matchParent) { below(R.id.schedule_app_bar_layout) }

            // Added after the content and with no below rule, so it covers the whole screen,
            // toolbar included. isClickable makes it absorb touches so nothing underneath can be
            // tapped while it is visible.
            loadingLayout = relativeLayout {
                backgroundResource = R.color.loading_overlay_background

                isClickable = true

                visibility = View.GONE

                verticalPadding = dip(5)

                progressBar {
                    bottomPadding = dip(5)
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.CENTER
                }
            }.lparams(matchParent, matchParent)

            // Added last, so it is drawn above the loading overlay and stays usable while loading.
            createButton = floatingActionButton {
                imageResource = R.drawable.ic_add_white_24dp

                onClick {
                    controller.onCreateNotificationPressed()
                }
            }.lparams(wrapContent, wrapContent) {
                alignParentBottom()
                alignParentRight()

                verticalMargin = dimen(R.dimen.padding_vertical)
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }
        }
    }

    /**
     * Only redraws and shows the lists again; the loading overlay is left as it is and needs a
     * separate hideLoading call.
     */
    override fun notificationsLoaded() {
        inboxRecyclerView.adapter!!.notifyDataSetChanged()
        outboxRecyclerView.adapter!!.notifyDataSetChanged()

        inboxRecyclerView.visibility = View.VISIBLE
        outboxRecyclerView.visibility = View.VISIBLE
        notFoundLayout.visibility = View.GONE
    }

    /**
     * Both pages are hidden together, even if only one of the lists is empty.
     */
    override fun showNotFoundMessage() {
        inboxRecyclerView.visibility = View.GONE
        outboxRecyclerView.visibility = View.GONE

        notFoundLayout.visibility = View.VISIBLE
        notFoundText.textResource = R.string.notification_list_not_found
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    override fun hideCreateButton() {
        createButton.hide()
    }

    /**
     * The tabs are hidden and swiping is disabled, so the user can no longer change pages;
     * selectOutboxNotifications can still switch pages in code.
     */
    override fun hideTypeTab() {
        tabLayout.visibility = View.GONE
        //TODO Добавить плавное скрытие?
        viewPager.setSwipeable(false)
    }

    /**
     * For an outgoing notification the name shown is the receiver, labelled "to"; for an incoming
     * one it is the author, labelled "from".
     */
    override fun showNotification(notification: Notification) {
        val type: String
        val author = if (notification.isIncoming) notification.author else notification.receiver
        val title = notification.title
        val messageText = notification.text
        val isRead = notification.isRead
        val isIncoming = notification.isIncoming
        // The Date constructor reads the value as milliseconds since the epoch.
        val creationDate = dateFormat.format(Date(notification.creationDate))

        type = if (notification.isIncoming) activity.getString(R.string.notification_list_from) else activity.getString(R.string.notification_list_to)

        val builder = AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
        builder.setTitle(title)
        // The dialog body is the text, a blank line, "label: name", a blank line, then the
        // formatted date.
        builder.setMessage(messageText + "\n\n" + type + ": " + author + "\n\n" + creationDate)

        // Если сообщение уже было прочитано, то пользователь просто нажмет "закрыть окно" по кнопке "YES"
        // Если сообщение не было прочитано и является входящим, то тогда оно будет пометено как прочитанное
        builder.setPositiveButton(
            android.R.string.yes
        ) { _, _ ->
            if (!isRead and isIncoming) {
                // The read and incoming flags were captured when the dialog opened, so the
                // controller only receives the id, and only for unread incoming notifications.
                controller.markAsRead(notification.id)
            }
        }

        builder.show()
    }

    override fun selectOutboxNotifications() {
        // Page 1 is the outbox page; false switches to it without the slide animation.
        viewPager.setCurrentItem(1, false)
    }
}
