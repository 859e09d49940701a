/*
 * Builds and runs the schedule editor screen. A coordinator layout holds a toolbar, day tabs and a
 * guide message bar above a one-page-per-day ViewPager. Invisible drag zones line the edges,
 * delete and cancel targets sit in the bottom corners, and a save button stays hidden until the
 * first change. User actions go to the controller, and the controller calls back through the
 * ScheduleEditorContract.View methods to show dialogs, refresh day pages and reveal the save
 * button. A drag starts in onItemLongClick and carries the item and its view as local state; while
 * it runs, the edge zones post repeating runnables on one shared Handler to flip or scroll pages.
 * createView must run first, because the refresh, drag and guide methods use the lateinit views it
 * assigns.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.app.Activity
import android.content.ClipData
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.DragEvent
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bluelinelabs.conductor.Controller
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.design.floatingActionButton
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.support.v4.viewPager

import ru.welvador.R
import ru.welvador.domain.model.WeekNumber
import ru.welvador.extensions.weekDayRange
import ru.welvador.presentation.common.FontCache
import ru.welvador.presentation.drawable.ActiveAngleDrawable
import ru.welvador.presentation.extension.TypefaceSpan2
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.screen.schedule.editor.dialog.EditStudentScheduleDialog
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditDragItemData
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTime
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem

/**
 * Serves as both the editor contract view and a home view that keeps the drawer locked. The same
 * controller object is cast to UiResolver below and to Conductor's Controller when the dialog
 * opens, so it must be all three.
 */
class ScheduleEditorView(
        override val controller: ScheduleEditorContract.Controller,
        private val activity: Activity
) : ScheduleEditorContract.View,
        HomeContract.WithDrawerLockedView {

    /**
     * The cast runs while the view is being constructed, so a controller that is not a UiResolver
     * fails with ClassCastException before any UI exists.
     */
    private val uiResolver: UiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)
    /**
     * Created on first use; the same dialog instance is shown and hidden by
     * showEditStudentScheduleDialog and hideEditStudentScheduleDialog.
     */
    private val editStudentScheduleDialog: EditStudentScheduleDialog by lazy { EditStudentScheduleDialog() }

    /**
     * Declaration order is the guide's order, because guideStepComplete always moves to ordinal +
     * 1. Reordering or inserting constants changes the sequence. Each step carries its message
     * text and button label. INITIAL's text is 0 and is never displayed, since a message is shown
     * only for the step after a completed one.
     */
    enum class GuideStep(val stringRes: Int, val buttonRes: Int) {
        INITIAL(0, R.string.schedule_editor_guide_ok),
        WELCOME(R.string.schedule_editor_guide_welcome, R.string.schedule_editor_guide_ok),
        SWIPE_PAGES(R.string.schedule_editor_guide_swipe_pages, R.string.schedule_editor_guide_next),
        SCROLL_PAGE(R.string.schedule_editor_guide_scroll_page, R.string.schedule_editor_guide_next),
        LONG_TAP_TO_DRAG_PAIR(R.string.schedule_editor_guide_long_tap_to_drag, R.string.schedule_editor_guide_next),
        DROP_PAIR(R.string.schedule_editor_guide_drop_pair, R.string.schedule_editor_guide_next),
        EDIT_PAIR(R.string.schedule_editor_guide_edit_pair, R.string.schedule_editor_guide_next),
        ADD_PAIR(R.string.schedule_editor_guide_add_pair, R.string.schedule_editor_guide_next),
        COMPLETED(R.string.schedule_editor_guide_return_or_save, R.string.schedule_editor_guide_ok)
    }
    /**
     * The step whose message is on screen and waiting to be completed. It starts at INITIAL so
     * that the call made by showGuide matches it.
     */
    internal var currentStep = GuideStep.INITIAL
    /**
     * Stays false until showGuide runs. Until then every guideStepComplete call returns at once,
     * so the guide hooks in paging, dragging and the dialogs do nothing.
     */
    private var isGuideEnabled = false
    private lateinit var messageView: MessageView

    internal lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var toolbar: Toolbar
    private var containerLayout: ViewGroup? = null
    internal lateinit var saveButton: FloatingActionButton

    /**
     * Children are added in order, and the drag zones, corner targets and button come after the
     * pager. They are therefore in front of it and receive drag events at their positions before
     * the pages beneath.
     */
    override fun createView(container: ViewGroup): CoordinatorLayout {
        return container.context.coordinatorLayout {
            containerLayout = this as ViewGroup
            backgroundResource = R.color.background_dark

            appBarLayout {
                id = R.id.schedule_editor_app_bar_layout
                backgroundResource = R.color.toolbar_primary_background
                toolbar = toolbar(theme = R.style.AppTheme_Toolbar) {
                    id = R.id.toolbar
                    titleResource = R.string.schedule_editor_title
                    navigationIconResource = R.drawable.ic_arrow_back_white_24dp
                    backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                    //Menu
                    menu.add(
                            Menu.NONE,
                            R.id.schedule_menu_item_info,
                            2,
                            R.string.schedule_editor_info_title
                    ).apply {
                        // FontAwesome info glyph tinted white, 24dp in size with 3dp padding, used
                        // as the toolbar action icon.
                        icon =
                                IconicsDrawable(activity, FontAwesome.Icon.faw_info).apply {
                                    color(IconicsColor.colorRes(R.color.white))
                                }.padding(IconicsSize.dp(3)).size(IconicsSize.dp(24))
                        // Keeps the info action as a visible icon instead of moving it into the
                        // overflow menu.
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        /**
                         * Вызывается при нажатии на иконку в AppBar
                         * */
                    }
                    // Returns true only for the info item, marking that click as consumed. Any
                    // other item is reported as unhandled.
                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.schedule_menu_item_info -> {
                                controller.onInfoPressed()
                                true
                            }
                            else -> false
                        }
                    }
                    // The back arrow does not close anything here; leaving the screen is decided
                    // by the controller.
                    setNavigationOnClickListener {
                        controller.onNavigationPressed()
                    }

                }.lparams(matchParent, dimen(R.dimen.toolbar_height)) {
                    // Zero flags keep the toolbar fixed when the page content scrolls, instead of
                    // collapsing it.
                    scrollFlags = 0
                }

                tabLayout = tabLayout {
                    id = R.id.schedule_editor_tab_layout
                    // Scrollable mode lets the tabs for every day fit even on a narrow screen; the
                    // tab row is centered.
                    tabMode = TabLayout.MODE_SCROLLABLE
                    tabGravity = TabLayout.GRAVITY_CENTER
                    // The selected tab uses onPrimary at full opacity. Other tabs use the same
                    // color with alpha 150 of 255, about 59 percent.
                    setTabTextColors(ColorStateList(arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(-android.R.attr.state_selected)),
                            intArrayOf(ContextCompat.getColor(context, R.color.onPrimary),
                                    ContextCompat.getColor(context, R.color.onPrimary).withAlpha(150))
                    ))
                    setSelectedTabIndicatorColor(
                            ContextCompat.getColor(context, R.color.white)
                    )
                }.lparams(wrapContent, dimen(R.dimen.schedule_tab_layout_height)) {
                    gravity = Gravity.CENTER_HORIZONTAL
                    scrollFlags = 0
                }

                // The guide's message bar. GONE takes no space until a guide step calls setAndShow
                // on it.
                messageView = customView<MessageView> {
                    visibility = View.GONE
                }.lparams(matchParent, dip(80)) {
                    scrollFlags = 0
                }
            }.lparams(matchParent, wrapContent)

            // One page per day in weekDayRange. The count bounds swipeToNextPage and is passed to
            // the adapter.
            val numberOfPages = weekDayRange.count()
            // Created on the thread running createView, so the posted runnables run there and may
            // touch views. One shared handler lets each zone cancel the runnables started by the
            // others.
            val handler = Handler()
            // Edge drag zones are 50dp thick. The vertical zones also use that value as the scroll
            // step per tick.
            val minimumGuideHorizontalDragZone = dip(50)
            val minimumGuideVerticalDragZone = dip(50)
            // Delete and cancel targets are 80dp squares.
            val deleteTargetSize = dip(80)

            //1 Swipe pages
            val FIRST_SWIPE_PAGES_DELAY = 400L
            // The first page flip waits 400ms and later flips come every 200ms. For example, a
            // pair held at the left edge on index 2 reaches index 1 after 400ms and index 0 at
            // 600ms, then keeps ticking without moving until the zone is left.
            val SWIPE_PAGES_DELAY = 200L
            //2 Scroll page
            val FIRST_SCROLL_PAGE_DELAY = 400L

            // Repeatedly switches to the previous page while a pair is held at the left edge
            val swipeToPreviousPage = object : Runnable {
                override fun run() {
                    // Stops at the first page; the runnable still reposts itself.
                    if (viewPager.currentItem > 0) {
                        viewPager.currentItem = viewPager.currentItem - 1
                    }
                    // Reposts unconditionally, so the loop ends only when a zone listener removes
                    // it on exit or drag end.
                    handler.postDelayed(this, SWIPE_PAGES_DELAY)
                }
            }
            // Repeatedly switches to the next page while a pair is held at the right edge
            val swipeToNextPage = object : Runnable {
                override fun run() {
                    // Stops at the last page, index numberOfPages - 1.
                    if (viewPager.currentItem < numberOfPages - 1) {
                        viewPager.currentItem = viewPager.currentItem + 1
                    }
                    handler.postDelayed(this, SWIPE_PAGES_DELAY)
                }
            }
            // Repeatedly scrolls the current page up while a pair is held at the top edge
            val scrollPageUp = object : Runnable {
                override fun run() {
                    // Scrolls the current day's page up by one zone height. If that page's view is
                    // not found, nothing scrolls but the loop continues.
                    viewPager.getChildView(viewPager.getCurrentDay())?.scrollBy(0, -minimumGuideVerticalDragZone)
                    // The first delay is reused for repeats, so vertical scrolling steps every
                    // 400ms.
                    handler.postDelayed(this, FIRST_SCROLL_PAGE_DELAY)
                }
            }
            // Repeatedly scrolls the current page down while a pair is held at the bottom edge
            val scrollPageDown = object : Runnable {
                override fun run() {
                    // Same as scrollPageUp with a positive offset, so the page moves down 50dp per
                    // tick.
                    viewPager.getChildView(viewPager.getCurrentDay())?.scrollBy(0, minimumGuideVerticalDragZone)
                    handler.postDelayed(this, FIRST_SCROLL_PAGE_DELAY)
                }
            }

            viewPager {
                this@ScheduleEditorView.viewPager = this
                // Keeps up to three pages on either side attached, so getChildView, which searches
                // by view id, can still reach them for refreshes.
                offscreenPageLimit = 3
                backgroundResource = R.color.background_dark
                overScrollMode = View.OVER_SCROLL_NEVER
                // 20dp side padding, with clipping turned off, leaves the edges of the
                // neighbouring days visible next to the current page.
                horizontalPadding = dip(20)
                clipChildren = false
                clipToPadding = false

                // The lambda gives the current day as position + 1, so position 0 is day 1. This
                // view is passed so the adapter can call back into it.
                adapter = ScheduleEditorViewPagerAdapter(
                        this,
                        { currentItem + 1 },
                        numberOfPages,
                        minimumGuideHorizontalDragZone,
                        200L,
                        minimumGuideVerticalDragZone,
                        this@ScheduleEditorView
                )

                // Creates one tab per page and takes the tab titles from the adapter.
                tabLayout.setupWithViewPager(this)

                // Any page selection completes SWIPE_PAGES when it is the current step, including
                // flips made by the drag runnables.
                addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(newPosition: Int) {
                        guideStepComplete(GuideStep.SWIPE_PAGES)
                    }
                })

            }.lparams {
                width = matchParent
                height = matchParent
                // ScrollingViewBehavior lays the pager out below the app bar instead of under it.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

            // Left edge zone. Entering it cancels the vertical scroll runnables so only one
            // automatic motion runs, then starts flipping back after the first delay.
            view {
                setOnDragListener { _, event ->
                    when (event.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            handler.removeCallbacks(scrollPageUp)
                            handler.removeCallbacks(scrollPageDown)
                            handler.postDelayed(swipeToPreviousPage, FIRST_SWIPE_PAGES_DELAY)
                        }
                        // DRAG_ENDED also stops the loop. A drop or cancel while inside the zone
                        // ends the drag without a separate EXITED, and the runnable would
                        // otherwise keep flipping pages.
                        DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED -> {
                            handler.removeCallbacks(swipeToPreviousPage)
                        }
                    }
                    // Returning true, including for DRAG_STARTED, subscribes the zone to the rest
                    // of this drag's events. Without it, ENTERED would never arrive. It also
                    // reports a drop on the zone as accepted.
                    true
                }
            }.lparams(minimumGuideHorizontalDragZone, matchParent) {
                gravity = Gravity.START
            }

            // Right edge zone, the mirror of the left one, flipping forward.
            view {
                setOnDragListener { _, event ->
                    when (event.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            handler.removeCallbacks(scrollPageUp)
                            handler.removeCallbacks(scrollPageDown)
                            handler.postDelayed(swipeToNextPage, FIRST_SWIPE_PAGES_DELAY)
                        }
                        DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED -> {
                            handler.removeCallbacks(swipeToNextPage)
                        }
                    }
                    true
                }
            }.lparams(minimumGuideHorizontalDragZone, matchParent) {
                gravity = Gravity.END
            }

            // Top zone, anchored to the tab layout's bottom edge so it lies along the top of the
            // page area and not over the toolbar. Entering it stops any page flipping before
            // scrolling up.
            view {
                setOnDragListener { _, event ->
                    when (event.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            handler.removeCallbacks(swipeToPreviousPage)
                            handler.removeCallbacks(swipeToNextPage)
                            handler.postDelayed(scrollPageUp, FIRST_SCROLL_PAGE_DELAY)
                        }
                        DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED -> {
                            handler.removeCallbacks(scrollPageUp)
                        }
                    }
                    true
                }
            }.lparams(matchParent, minimumGuideVerticalDragZone) {
                anchorId = R.id.schedule_editor_tab_layout
                anchorGravity = Gravity.BOTTOM
                gravity = Gravity.BOTTOM
            }

            // Bottom zone along the bottom of the screen, scrolling the current page down.
            view {
                setOnDragListener { _, event ->
                    when (event.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            handler.removeCallbacks(swipeToPreviousPage)
                            handler.removeCallbacks(swipeToNextPage)
                            handler.postDelayed(scrollPageDown, FIRST_SCROLL_PAGE_DELAY)
                        }
                        DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED -> {
                            handler.removeCallbacks(scrollPageDown)
                        }
                    }
                    true
                }
            }.lparams(matchParent, minimumGuideVerticalDragZone) {
                gravity = Gravity.BOTTOM
            }

            // Delete target in the bottom-left corner.
            frameLayout {
                // Held in refs because the drag listener is on the outer frame while the
                // highlight belongs to the inner one.
                val deleteTargetLayout = Ref.ObjectRef<View>().also { it.element = this }
                val activeBottomLeftAngle = Ref.ObjectRef<View>()

                frameLayout {
                    activeBottomLeftAngle.element = this
                    backgroundDrawable = ActiveAngleDrawable(ActiveAngleDrawable.Angle.BOTTOM_LEFT, Color.WHITE)
                    // Alpha 0 hides the highlight while the view still takes part in layout and
                    // drag dispatch.
                    alpha = 0f

                    textView {
                        textColorResource = R.color.red_700
                        textSizeDimen = R.dimen.text_small
                        setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                IconicsDrawable(context, FontAwesome.Icon.faw_trash)
                                        .size(IconicsSize.dp(24))
                                        .color(IconicsColor.colorRes(R.color.red_700))
                                        .padding(IconicsSize.dp(3)),
                                null,
                                null
                        )
                        setText(R.string.delete)
                    }.lparams(wrapContent, wrapContent) {
                        bottomMargin = dip(10)
                        leftMargin = dip(10)
                        gravity = Gravity.START or Gravity.BOTTOM
                    }
                }.lparams(matchParent, matchParent) {
                    gravity = Gravity.START or Gravity.BOTTOM
                }

                // Highlights the delete target while a pair is dragged and deletes a pair dropped
                // on it
                setOnDragListener(DeleteTargetDragListener(deleteTargetLayout, activeBottomLeftAngle, this@ScheduleEditorView))
            }.lparams(deleteTargetSize, deleteTargetSize) {
                gravity = Gravity.START or Gravity.BOTTOM
            }

            // Cancel target in the bottom-right corner.
            frameLayout {
                // Local var captured by the drag listener below, since the listener sits on the
                // outer frame and the highlight on the inner one.
                var cancelTargetView: View? = null

                frameLayout {
                    cancelTargetView = this
                    backgroundDrawable = ActiveAngleDrawable(ActiveAngleDrawable.Angle.BOTTOM_RIGHT, Color.WHITE)
                    // Starts transparent; only the drag listener raises its alpha.
                    alpha = 0f

                    textView {
                        textColorResource = R.color.blue_900
                        textSizeDimen = R.dimen.text_small
                        setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                IconicsDrawable(context, FontAwesome.Icon.faw_times)
                                        .size(IconicsSize.dp(24))
                                        .color(IconicsColor.colorRes(R.color.blue_900))
                                        .padding(IconicsSize.dp(3)),
                                null,
                                null
                        )
                        setText(R.string.cancel)
                    }.lparams(wrapContent, wrapContent) {
                        bottomMargin = dip(10)
                        rightMargin = dip(10)
                        gravity = Gravity.END or Gravity.BOTTOM
                    }
                }.lparams(matchParent, matchParent) {
                    gravity = Gravity.END or Gravity.BOTTOM
                }

                // Highlights the cancel target while a pair is dragged over it
                setOnDragListener { _, event ->
                    when (event.action) {
                        DragEvent.ACTION_DRAG_ENTERED -> {
                            // Only toggles the highlight. A drop here returns true without
                            // touching the schedule, so the drag ends with no change.
                            cancelTargetView?.alpha = 1f
                        }
                        DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED -> {
                            cancelTargetView?.alpha = 0f
                        }
                    }
                    true
                }
            }.lparams(deleteTargetSize, deleteTargetSize) {
                gravity = Gravity.END or Gravity.BOTTOM
            }

            // Hidden at first; updateItem shows it once an item changes.
            saveButton = floatingActionButton {
                imageResource = R.drawable.ic_check_white_24dp
                hide()
                setOnClickListener {
                    controller.onSavePressed()
                }
            }.lparams {
                gravity = Gravity.END or Gravity.BOTTOM
                verticalMargin = dimen(R.dimen.padding_vertical)
                horizontalMargin = dimen(R.dimen.padding_horizontal)
                // The FAB behavior lets the coordinator move the button aside for snackbars.
                behavior = FloatingActionButton.Behavior()
            }

        }
    }

    /**
     * A plain titled dialog with no buttons; it closes by back press or a tap outside.
     */
    override fun showScheduleInfo(message: String) = AlertDialog.Builder(activity)
            .setTitle(R.string.schedule_editor_info_title)
            .setMessage(message)
            .create()
            .show()

    /**
     * Sets the title to the editor label plus the group name, such as "<editor label>: <group>".
     * Then it refreshes every day page currently attached. A page that is not attached returns
     * null and is skipped.
     */
    override fun scheduleLoaded(groupName: String) {
        toolbar.title = "${toolbar.context.getString(R.string.schedule_editor)}: $groupName"
        for (i in weekDayRange) {
            viewPager.getChildView(i)?.notifyDataSetChanged()
        }
    }

    override fun showEditStudentScheduleDialog(
            item: ScheduleEditTimeItem,
            isNew: Boolean,
            subject: String,
            room: String,
            building: String,
            lecturerFirstName: String,
            lecturerMiddleName: String,
            lecturerLastName: String,
            eventType: String,
            weekNumber: WeekNumber
    ) {
        // The controller is cast to Conductor's Controller for the dialog. The dialog's save and
        // delete callbacks are bound straight to the controller's handlers.
        editStudentScheduleDialog.show(
                controller = controller as Controller,
                item = item,
                isNew = isNew,
                subject = subject,
                room = room,
                building = building,
                lecturerFirstName = lecturerFirstName,
                lecturerMiddleName = lecturerMiddleName,
                lecturerLastName = lecturerLastName,
                eventTypeName = eventType,
                weekNumber = weekNumber,
                saveListener = controller::onSaveSchedulePressed,
                deleteListener = controller::onDeleteSchedulePressed
        )
        // Opening the dialog completes ADD_PAIR for a new pair or EDIT_PAIR for an existing one,
        // but only when that is the current guide step.
        if (isNew) {
            guideStepComplete(GuideStep.ADD_PAIR)
        } else {
            guideStepComplete(GuideStep.EDIT_PAIR)
        }
    }

    override fun hideEditStudentScheduleDialog() {
        editStudentScheduleDialog.hide()
    }

    override fun showConfirmExitDialog() {
        // Three buttons: save and exit, exit without saving, and a neutral one whose empty handler
        // only lets the dialog close.
        AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setTitle(R.string.schedule_editor_confirm_exit_title)
                .setMessage(SpannableStringBuilder().append(SpannableString(activity.getString(R.string.schedule_editor_confirm_exit_description)).apply {
                    // Applies the roboto-light typeface across the whole description, from 0 to
                    // its length.
                    setSpan(TypefaceSpan2(FontCache.getFont("roboto-light")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }))
                .setPositiveButton(R.string.schedule_editor_confirm_exit_save, { _, _ ->
                    controller.onConfirmExitWithSave()
                })
                .setNegativeButton(R.string.schedule_editor_confirm_exit_not_save, { _, _ ->
                    controller.onConfirmExitWithoutSave()
                })
                .setNeutralButton(R.string.schedule_editor_confirm_exit_cancel, { _, _ ->
                })
                .show()
    }

    /**
     * Finds the item's row by looking it up in the controller's list for that day. A missing day
     * or item yields -1, and no row is notified. The save button is shown regardless, so every
     * update marks the schedule as changed.
     */
    override fun updateItem(item: ScheduleEditTime) {
        viewPager.getChildView(item.day)?.apply {
            val index = controller.scheduleDayMap[item.day]?.indexOf(item) ?: -1
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }
        saveButton.show()
    }

    /**
     * Enables the guide and completes INITIAL, which shows WELCOME. A later call finds currentStep
     * past INITIAL and shows nothing new.
     */
    override fun showGuide() {
        isGuideEnabled = true
        guideStepComplete(GuideStep.INITIAL)
    }

    /**
     * Reported after a drop; advances the guide from DROP_PAIR when that is the current step.
     */
    override fun itemDropped() {
        guideStepComplete(GuideStep.DROP_PAIR)
    }

    /**
     * Starts a drag only when the pressed week slot holds a pair. Empty slots and other week
     * numbers are ignored.
     */
    internal fun onItemLongClick(item: ScheduleEditTimeItem, view: ScheduleEditItemView.WeekView, touchPoint: Point) {
        when (item.weekNumber) {
            WeekNumber.FIRST -> {
                if (item.scheduleEditTime.firstWeekItem != null) {
                    startDrag(item, view, touchPoint)
                }
            }
            WeekNumber.SECOND -> {
                if (item.scheduleEditTime.secondWeekItem != null) {
                    startDrag(item, view, touchPoint)
                }
            }
            else -> {
            }
        }
    }

    private fun startDrag(item: ScheduleEditTimeItem, view: ScheduleEditItemView.WeekView, touchPoint: Point) {
        // The clip data is empty. The real payload travels as local state, which only drag
        // listeners in this activity can read.
        val data = ClipData.newPlainText("", "")

        // Shadow of the dragged pair, held at the point where it was touched
        val shadowBuilder = object : View.DragShadowBuilder(view) {
            // Uses the week view's own size and keeps the shadow at the same offset from the
            // finger as the original touch point.
            override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
                outShadowSize.set(view.width, view.height)
                outShadowTouchPoint.set(touchPoint.x, touchPoint.y)
            }
        }

        // Flags 0 keeps the drag inside this app. The weak reference lets a pending drag avoid
        // keeping the week view alive.
        ViewCompat.startDragAndDrop(
                view,
                data,
                shadowBuilder,
                ScheduleEditDragItemData(
                        item = item,
                        view = WeakReference(view)
                ),
                0
        )

        guideStepComplete(GuideStep.LONG_TAP_TO_DRAG_PAIR)
    }

    /**
     * Moves the guide forward by one step. It acts only when the guide is enabled, the step passed
     * in is the current one, and that step is not COMPLETED. A repeated or out-of-order call, such
     * as a page swipe while WELCOME is shown, changes nothing.
     */
    internal fun guideStepComplete(completedStep: GuideStep) {
        if (!isGuideEnabled) {
            return
        }
        if (completedStep == GuideStep.COMPLETED) {
            return
        }
        if (completedStep != currentStep) {
            return
        }

        // Safe from overflow because COMPLETED, the last constant, returned above. For example,
        // DROP_PAIR at ordinal 5 leads to EDIT_PAIR at ordinal 6.
        val step = GuideStep.values()[completedStep.ordinal + 1]
        currentStep = step
        // Reaching COMPLETED notifies the controller once, and its button only hides the bar. For
        // earlier steps the button completes the shown step. Either the button or the matching
        // user action advances it, whichever comes first, and the later one no longer matches
        // currentStep.
        when (step) {
            GuideStep.COMPLETED -> {
                controller.onGuideCompleted()
                messageView.setAndShow(step.stringRes, step.buttonRes) {
                    messageView.hide()
                }
            }
            else -> {
                messageView.setAndShow(step.stringRes, step.buttonRes) {
                    guideStepComplete(step)
                }
            }

        }
    }

    /**
     * Builds a view id from the hash of "item " followed by the day, made non-negative.
     * getChildView finds a page only if its root view was given this same id.
     */
    private fun Int.toViewId(): Int {
        return "item $this".hashCode().absoluteValue
    }

    /**
     * Returns null when no view has that id, for example a page that is not attached, or when the
     * view found is not a HorizontalTranslationScrollView.
     */
    private fun ViewPager.getChildView(day: Int): HorizontalTranslationScrollView? {
        return findViewById<View>(day.toViewId()) as? HorizontalTranslationScrollView
    }

    /**
     * Pager positions start at 0 and days at 1, so position 2 is day 3.
     */
    private fun ViewPager.getCurrentDay(): Int {
        return currentItem + 1
    }

    private fun Int.fromPositionToDay(): Int {
        return this + 1
    }
}
