/*
 * Builds and drives the schedule screen for a controller that supplies the data, holds the mode
 * flags and receives every user action. createView makes one relative layout with an app bar
 * (toolbar and tabs) at the top, a bottom navigation bar, and five overlapping content areas
 * between them: a week grid, a pager with one page per day, a two-page week pager, a
 * choose-schedule prompt and a not-found message. The show and hide methods switch which of these
 * areas are visible. scheduleLoaded copies the controller's days into the shared scheduleDays
 * list, which the day pager, the week grid, the date picker and getIndex all read, and then
 * refreshes every adapter and binds the tabs to one of the two pagers. createView must run before
 * the other methods, because the lateinit views are only assigned there.
 */
package ru.welvador.presentation.screen.schedule

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.RectF
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.OnEventClickListener
import com.alamkanak.weekview.OnMonthChangeListener
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEvent
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.builders.DatePickerBuilder
import com.applandeo.materialcalendarview.listeners.OnSelectDateListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.bottomNavigationView
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.viewPager
import org.zakariya.stickyheaders.SectioningAdapter
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

import ru.welvador.R
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.model.lecturerFullName
import ru.welvador.extensions.toRightTimeString
import ru.welvador.presentation.common.FontCache
import ru.welvador.presentation.decoration.HorizontalDividerDecoration
import ru.welvador.presentation.drawable.OutlineDrawable
import ru.welvador.presentation.extension.TypefaceSpan2
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.dialog.UpdateScheduleDialog
import ru.welvador.presentation.screen.schedule.dialog.SelectScheduleTermPartDialog
import ru.welvador.presentation.screen.schedule.dialog.SelectScheduleTypeDialog
import ru.welvador.presentation.view.NonSwipeableViewPager
import ru.welvador.presentation.viewmodel.ScheduleDay

/**
 * Implements ScheduleContract.View. The controller passed in must also implement UiResolver,
 * because the constructor casts it. showSelectScheduleTermPartDialog also casts it to a Conductor
 * Controller, and either cast throws ClassCastException if the object is of the wrong type.
 */
class ScheduleView : ScheduleContract.View {

    /**
     * Supplies the days and the useNewSchedule and dayViewVisible flags, and receives every menu,
     * tab and dialog action.
     */
    override val controller: ScheduleContract.Controller

    private val activity: AppCompatActivity
    private val uiResolver: UiResolver
    /**
     * Wraps the same controller object, seen through its UiResolver side.
     */
    override val uiResolution: UiResolution
    private lateinit var notFoundText: TextView
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var emptyLayout: ViewGroup
    private lateinit var toolbar: Toolbar
    private lateinit var viewPager: ViewPager
    /**
     * Each event carries its day together with the id of one schedule entry, so that a click can
     * find that entry again in showStudyEvent.
     */
    private lateinit var weekView: WeekView<Pair<ScheduleDay, String>>
    /**
     * Has exactly two pages, the two FrameLayouts added as its children in createView: page 0 is
     * the first week and page 1 is the second.
     */
    private lateinit var weekViewPager: NonSwipeableViewPager
    private lateinit var tabLayout: TabLayout
    /**
     * Both lists use a SectioningAdapter with one collapsible section per day.
     * selectCurrentWeekAndDay and scheduleLoaded cast their adapters to that type.
     */
    internal lateinit var firstWeekRecyclerView: RecyclerView
    internal lateinit var secondWeekRecyclerView: RecyclerView
    /**
     * Icons for the week-toggle item: off is shown while controller.dayViewVisible is true, and on
     * is shown otherwise.
     */
    val off: IconicsDrawable
    val on: IconicsDrawable
    /**
     * currentStyle differs from defaultStyle only by its background colour, and it marks events
     * whose time span contains today.
     */
    val defaultStyle : WeekViewEvent.Style
    val currentStyle : WeekViewEvent.Style

    /**
     * The dialogs are built on first use and hold the activity only through a weak reference.
     */
    private val selectScheduleTypeDialog: SelectScheduleTypeDialog by lazy {
        SelectScheduleTypeDialog(WeakReference(activity))
    }

    private val updateScheduleDialog: UpdateScheduleDialog by lazy {
        UpdateScheduleDialog(WeakReference(activity))
    }

    private val selectScheduleTermPartDialog: SelectScheduleTermPartDialog by lazy {
        SelectScheduleTermPartDialog()
    }
    /**
     * Kept as a field so that scheduleLoaded can assign it to the day pager again.
     */
    private lateinit var pagerAdapter: PagerAdapter

    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Remembers the requested editor-button state, so that a toolbar built later by createView
     * starts with that visibility.
     */
    private var editorButtonVisibility = true

    /**
     * The icons and styles are built once here and reused. The bottom menu and the event converter
     * use them every time they run.
     */
    constructor(controller: ScheduleContract.Controller, activity: AppCompatActivity) {
        this.controller = controller
        this.activity = activity
        this.uiResolver = this.controller as UiResolver
        this.uiResolution = UiResolution(this.uiResolver)
        
        this.off = IconicsDrawable(activity, FontAwesome.Icon.faw_toggle_off)
                .color(IconicsColor.colorRes(R.color.white)).size(IconicsSize.dp(24))
        this.on = IconicsDrawable(activity, FontAwesome.Icon.faw_toggle_on)
                .color(IconicsColor.colorRes(R.color.white)).size(IconicsSize.dp(24))

        this.defaultStyle = WeekViewEvent.Style.Builder()
                .setTextColorResource(R.color.onSecondary)
                .build()

        this.currentStyle = WeekViewEvent.Style.Builder()
                .setTextColorResource(R.color.onSecondary)
                .setBackgroundColorResource(R.color.jasper)
                .build()
    }

    /**
     * Every content area is placed below the app bar and above the bottom menu by id, so those two
     * ids must be assigned as shown. All content areas start GONE until showScheduleScreen,
     * showEmptyScreen or showNotFoundMessage reveals one of them.
     */
    override fun createView(container: ViewGroup): RelativeLayout = container.context.relativeLayout {
        backgroundResource = R.color.background_dark

        appBarLayout {
            id = R.id.schedule_app_bar_layout
            backgroundResource = R.color.toolbar_primary_background

            toolbar = themedToolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.schedule_title
                navigationIconResource = R.drawable.ic_menu_white_24dp

                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                // The editor item's starting visibility comes from editorButtonVisibility, so a
                // hideEditButton call made before this point still takes effect.
                menu.add(Menu.NONE, R.id.schedule_menu_item_editor, 1, R.string.schedule_editor).apply {
                    icon = IconicsDrawable(activity, FontAwesome.Icon.faw_pencil_alt)
                            .color(IconicsColor.colorRes(R.color.white))
                            .padding(IconicsSize.dp(3))
                            .size(IconicsSize.dp(24))
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    isVisible = editorButtonVisibility
                }
                menu.add(Menu.NONE, R.id.schedule_menu_item_settings, 2, R.string.schedule_settings).apply {
                    icon = IconicsDrawable(activity, FontAwesome.Icon.faw_sliders_h)
                            .color(IconicsColor.colorRes(R.color.white))
                            .padding(IconicsSize.dp(3))
                            .size(IconicsSize.dp(24))
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }

                // Returns true only for the two known ids, which marks the click as handled. Any
                // other id returns false.
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.schedule_menu_item_editor -> {
                            controller.onEditorPressed()
                            true
                        }
                        R.id.schedule_menu_item_settings -> {
                            controller.onSettingsPressed()
                            true
                        }
                        else -> false
                    }
                }

                setNavigationOnClickListener {
                    controller.onNavigationPressed();
                }
            }.lparams(width = matchParent, height = dimen(R.dimen.toolbar_height))

            // The selected tab gets the full onPrimary colour. Unselected tabs get the same colour
            // with alpha 150 out of 255.
            tabLayout = tabLayout {
                val colorStates = arrayOf(
                        intArrayOf(
                                android.R.attr.state_selected
                        ),
                        intArrayOf(
                                -android.R.attr.state_selected
                        )
                )

                val colors = intArrayOf(
                        ContextCompat.getColor(context, R.color.onPrimary),
                        ContextCompat.getColor(context, R.color.onPrimary).withAlpha(150)
                )

                setTabTextColors(ColorStateList(colorStates, colors))
                setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.white))
            }.lparams(width = matchParent, height = dimen(R.dimen.schedule_tab_layout_height))

        }.lparams(width = matchParent) {
            alignParentTop()
        }

        // Shows seven days starting on Monday, with hours 8 to 22. setDate later scrolls the grid
        // to hour 8, the first visible hour.
        weekView = ankoView({ WeekView<Pair<ScheduleDay, String>>(it) }, theme = 0) {
            visibility = View.GONE

            setShowFirstDayOfWeekFirst(true)
            setNumberOfVisibleDays(7)
            setFirstDayOfWeek(Calendar.MONDAY)
            setShowNowLine(true)
            setShowNowLineDot(true)
            setNowLineColor(ContextCompat.getColor(context, R.color.onSecondary))
            setNowLineDotColor(ContextCompat.getColor(context, R.color.onSecondary))
            setMinHour(8)
            setMaxHour(22)
            setTimeColumnPadding(20)
            setShowTimeColumnSeparator(true)
            setTimeColumnBackgroundColor(ContextCompat.getColor(context, R.color.background_dark))
            setTimeColumnTextColor(ContextCompat.getColor(context, R.color.onSecondary).withAlpha(150))
            setHourSeparatorColor(ContextCompat.getColor(context, R.color.text_calendar_disable))
            setHeaderRowPadding(45)
            setShowHeaderRowBottomLine(true)
            setHeaderRowBackgroundColor(ContextCompat.getColor(context, R.color.primary))
            setHeaderRowTextColor(ContextCompat.getColor(context, R.color.onPrimary).withAlpha(150))
            setTodayHeaderTextColor(ContextCompat.getColor(context, R.color.onPrimary))
            setHeaderRowTextSize(sp(12))

            setEventCornerRadius(5)
            setEventTextSize(sp(14))
            setDefaultEventTextColor(ContextCompat.getColor(context, R.color.onSecondary))
            setDefaultEventColor(ContextCompat.getColor(context, R.color.burisa))

            setDayBackgroundColor(ContextCompat.getColor(context, R.color.background_dark))
            setTodayBackgroundColor(ContextCompat.getColor(context, R.color.background_dark))

            // data.second is the schedule-entry id placed in the event by
            // convertScheduleToWeekEvent.
            setOnEventClickListener(object : OnEventClickListener<Pair<ScheduleDay, String>> {
                override fun onEventClick(data: Pair<ScheduleDay, String>, eventRect: RectF) {
                    showStudyEvent(data.first, data.second)
                }
            })

            // Header text is the upper-cased weekday abbreviation, a line break, then the date as
            // d.MM. For example, day 5 of month 3 gives 5.03, because the month is zero-padded and
            // the day is not.
            setDateTimeInterpreter(object : DateTimeInterpreter {
                override fun interpretDate(date: Calendar): String {
                    val sb = StringBuilder()
                    sb.append(weekDayDateFormat.format(date.timeInMillis).uppercase(Locale.getDefault()))
                            .append("\n")
                            .append(dateFormat.format(date.timeInMillis))
                    return sb.toString()
                }

                // Hours are not padded, so hour 9 prints as 9:00 and hour 14 prints as 14:00.
                override fun interpretTime(hour: Int): String {
                    return "$hour:00"
                }
            })

            // Builds events only for the days whose date falls in the inclusive range
            // startDate..endDate, compared as Calendars. Until scheduleLoaded fills scheduleDays,
            // this returns an empty list.
            setOnMonthChangeListener(object : OnMonthChangeListener<Pair<ScheduleDay, String>> {
                override fun onMonthChange(startDate: Calendar, endDate: Calendar): List<WeekViewEvent<Pair<ScheduleDay, String>>> {
                    return scheduleDays
                            .filter { it.date in startDate..endDate }
                            .flatMap { convertScheduleToWeekEvent(it) }
                            .toMutableList()
                }
            })
        }.lparams(width = matchParent, height = matchParent) {
            below(R.id.schedule_app_bar_layout)
            above(R.id.schedule_bottom_menu)
        }

        // The day pager has one page per entry in scheduleDays, and each page title is that day's
        // date.
        viewPager = viewPager {
            visibility = View.GONE
            // Keeps up to three pages alive on each side of the current one.
            offscreenPageLimit = 3
            backgroundResource = R.color.background_dark
            overScrollMode = View.OVER_SCROLL_NEVER
            // The adapter reads scheduleDays directly, so its count only changes after that list
            // is changed and the adapter is notified.
            pagerAdapter = object : PagerAdapter() {
                override fun getCount(): Int = scheduleDays.size

                // Each page object is its own view, so a view matches only itself.
                override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

                // Builds a new list for the day at this position. The page is added here and
                // removed again in destroyItem.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val page = RecyclerView(context).apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = ScheduleDayAdapter(scheduleDays[position])
                    }
                    container.addView(page)
                    return page
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }

                // The title uses dateFormat, so the tab for day 5 of month 3 reads 5.03.
                override fun getPageTitle(position: Int): CharSequence =
                        dateFormat.format(scheduleDays[position].date.timeInMillis)
            }
            adapter = pagerAdapter
            tabLayout.setupWithViewPager(this)
        }.lparams(width = matchParent, height = matchParent) {
            below(R.id.schedule_app_bar_layout)
            above(R.id.schedule_bottom_menu)
        }

        // The two FrameLayouts created inside this block become the pager's children. The adapter
        // below returns those children rather than creating new pages.
        weekViewPager = ankoView({ NonSwipeableViewPager(it) }, theme = 0) {
            visibility = View.GONE
            offscreenPageLimit = 3
            backgroundResource = R.color.background_dark
            overScrollMode = View.OVER_SCROLL_NEVER

            frameLayout {
                firstWeekRecyclerView = recyclerView {
                    // Taps on a day header flip that section between collapsed and expanded. The
                    // adapter is read when the tap happens, after it has been assigned below.
                    val dayPressedListener: (Int) -> Unit = { section ->
                        val sectioningAdapter = adapter as SectioningAdapter
                        sectioningAdapter.setSectionIsCollapsed(section, !sectioningAdapter.isSectionCollapsed(section))
                    }
                    // A header gets a 4 dp elevation while it is stuck to the top, and 0 in every
                    // other position.
                    layoutManager = StickyHeaderLayoutManager().apply {
                        setHeaderPositionChangedCallback { _, header, _, newPosition ->
                            val elevated = newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY
                            ViewCompat.setElevation(header, if (elevated) dip(4).toFloat() else 0f)
                        }
                    }
                    // Shows controller.firstWeekDays. scheduleLoaded refreshes this adapter with
                    // notifyAllSectionsDataSetChanged instead of replacing it.
                    adapter = ScheduleAdapter(controller.firstWeekDays, dayPressedListener)
                    // Adds a 1 dp divider in the background colour between rows.
                    addItemDecoration(HorizontalDividerDecoration.Builder()
                            .color(ContextCompat.getColor(context, R.color.background_dark))
                            .size(dip(1))
                            .build())
                }.lparams(width = matchParent, height = matchParent)
            }

            frameLayout {
                // Built the same way as the first-week list, but fed controller.secondWeekDays.
                secondWeekRecyclerView = recyclerView {
                    val dayPressedListener: (Int) -> Unit = { section ->
                        val sectioningAdapter = adapter as SectioningAdapter
                        sectioningAdapter.setSectionIsCollapsed(section, !sectioningAdapter.isSectionCollapsed(section))
                    }
                    layoutManager = StickyHeaderLayoutManager().apply {
                        setHeaderPositionChangedCallback { _, header, _, newPosition ->
                            val elevated = newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY
                            ViewCompat.setElevation(header, if (elevated) dip(4).toFloat() else 0f)
                        }
                    }
                    adapter = ScheduleAdapter(controller.secondWeekDays, dayPressedListener)
                    addItemDecoration(HorizontalDividerDecoration.Builder()
                            .color(ContextCompat.getColor(context, R.color.background_dark))
                            .size(dip(1))
                            .build())
                }.lparams(width = matchParent, height = matchParent)
            }

            // getCount is childCount, which is 2 here. instantiateItem returns the child that is
            // already attached, so no view is added.
            adapter = object : PagerAdapter() {
                override fun getCount(): Int = childCount

                override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

                override fun instantiateItem(container: ViewGroup, position: Int): Any = getChildAt(position)

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    // both week pages stay attached to the pager
                }

                // Position 0 is titled as the first week, and every other position as the second
                // week.
                override fun getPageTitle(position: Int): CharSequence =
                        context.getString(if (position == 0) R.string.schedule_first_week else R.string.schedule_second_week)
            }
            // TabLayout is bound to only one pager at a time. This call replaces the earlier
            // binding to the day pager, and scheduleLoaded later chooses the pager by mode.
            tabLayout.setupWithViewPager(this)
        }.lparams(width = matchParent, height = matchParent) {
            below(R.id.schedule_app_bar_layout)
            above(R.id.schedule_bottom_menu)
        }

        // An outlined, centred prompt. Tapping its text calls controller.onSelectSchedulePressed.
        emptyLayout = frameLayout {
            visibility = View.GONE

            textView {
                textSizeDimen = R.dimen.text_head
                textColorResource = R.color.text_gray_light
                background = OutlineDrawable(ContextCompat.getColor(context, R.color.gray_light), dip(1).toFloat())
                // Sets 10 dp of padding on all four sides.
                dip(10).apply { setPadding(this, this, this, this) }
                gravity = Gravity.CENTER
                isAllCaps = true
                applyLightFontFamily()
                setOnClickListener { controller.onSelectSchedulePressed() }
                setText(R.string.schedule_choose_schedule)
            }.lparams(width = matchParent) {
                gravity = Gravity.CENTER
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }
        }.lparams(width = matchParent, height = matchParent) {
            below(R.id.schedule_app_bar_layout)
            above(R.id.schedule_bottom_menu)
        }

        // The text starts empty. showNotFoundMessage fills it in when it makes this layout
        // visible.
        notFoundLayout = frameLayout {
            visibility = View.GONE

            notFoundText = textView {
                textSizeDimen = R.dimen.text_large
                textColorResource = R.color.text_gray_light
                gravity = Gravity.CENTER
                isAllCaps = true
                applyMediumFontFamily()
            }.lparams(width = matchParent) {
                gravity = Gravity.CENTER
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }
        }.lparams(width = matchParent, height = matchParent) {
            below(R.id.schedule_app_bar_layout)
            above(R.id.schedule_bottom_menu)
        }

        // The bottom bar is visible only in new-schedule mode (see showScheduleScreen). Its id is
        // the anchor for every above() rule.
        bottomNavigationView = bottomNavigationView {
            visibility = View.GONE
            id = R.id.schedule_bottom_menu
            backgroundColorResource = R.color.primary

            // A ColorStateList uses the first state set that matches. Disabled items get light
            // gray, and enabled items get onPrimary.
            itemTextColor = ColorStateList(arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                    ContextCompat.getColor(context, R.color.text_gray_light),
                    ContextCompat.getColor(context, R.color.onPrimary)
            ))
            itemIconTintList = ColorStateList(arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_enabled)
            ), intArrayOf(
                    ContextCompat.getColor(context, R.color.text_gray_light),
                    ContextCompat.getColor(context, R.color.onPrimary)
            ))

            // The starting icon reflects dayViewVisible at the time the view is built.
            menu.add(Menu.NONE, R.id.schedule_bottom_menu_item_week_toggle, 0, R.string.schedule_bottom_week_toggle).apply {
                this.icon = if (controller.dayViewVisible) off else on
                this.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
            menu.add(Menu.NONE, R.id.schedule_bottom_menu_item_today, 1, R.string.schedule_bottom_today).apply {
                icon = IconicsDrawable(activity, FontAwesome.Icon.faw_calendar_day)
                        .color(IconicsColor.colorRes(R.color.white))
                        .padding(IconicsSize.dp(3))
                        .size(IconicsSize.dp(24))
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
            menu.add(Menu.NONE, R.id.schedule_bottom_menu_item_calendar, 2, R.string.schedule_bottom_calendar).apply {
                icon = IconicsDrawable(activity, FontAwesome.Icon.faw_calendar_alt1)
                        .color(IconicsColor.colorRes(R.color.white))
                        .padding(IconicsSize.dp(3))
                        .size(IconicsSize.dp(24))
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            // Returns false for every item, so the bar never marks an item as selected. The toggle
            // icon is recomputed after the controller handles the press, so it shows whatever
            // dayViewVisible holds at that point.
            setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.schedule_bottom_menu_item_week_toggle -> {
                        controller.onWeekTogglePressed()
                        item.icon = if (controller.dayViewVisible) off else on
                    }
                    // Jumps both the day pager and the week grid to the instant stored in today.
                    R.id.schedule_bottom_menu_item_today -> setDate(today)
                    R.id.schedule_bottom_menu_item_calendar -> showCalendar(context)
                }
                false
            }
        }.lparams(width = matchParent, height = wrapContent) {
            alignParentBottom()
        }
    }

    /**
     * Sets the toolbar title, replaces the day list, refreshes both week lists, the day pager and
     * the week grid, and then binds the tabs according to controller.useNewSchedule.
     */
    override fun scheduleLoaded(title: String) {
        toolbar.title = title

        // The list is replaced in place rather than by a new object, because the pager adapter and
        // the month listener read this same list instance.
        scheduleDays.clear()
        scheduleDays.addAll(controller.scheduleDays)

        firstWeekRecyclerView.adapter.apply {
            this as SectioningAdapter
            notifyAllSectionsDataSetChanged()
        }
        secondWeekRecyclerView.adapter.apply {
            this as SectioningAdapter
            notifyAllSectionsDataSetChanged()
        }

        // Assigning the same adapter again makes the ViewPager drop its current pages and build
        // them again from the new list.
        viewPager.adapter = pagerAdapter
        viewPager.adapter?.notifyDataSetChanged()
        weekView.notifyDataSetChanged()

        // The date limits are set only when there are days, because first() and last() throw on an
        // empty list. The list is treated as sorted, with the earliest day first.
        if (scheduleDays.isNotEmpty()) {
            weekView.setMinDate(scheduleDays.first().date)
            weekView.setMaxDate(scheduleDays.last().date)
        }

        // In new mode, the tabs follow the day pager in auto mode, centred, and the view jumps to
        // today. In old mode, they follow the two-week pager with fixed tabs that fill the width.
        if (controller.useNewSchedule) {
            tabLayout.setupWithViewPager(viewPager)
            tabLayout.tabMode = TabLayout.MODE_AUTO
            tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
            setDate(today)
        } else {
            tabLayout.setupWithViewPager(weekViewPager)
            tabLayout.tabMode = TabLayout.MODE_FIXED
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        }
    }

    /**
     * Looks the entry up by id inside the clicked day. If nothing matches, no dialog is shown. The
     * title is the time range and the message is subject, places and event type, separated by
     * blank lines.
     */
    private fun showStudyEvent(day: ScheduleDay, id: String) {
        when (day) {
            is ScheduleDay.Student -> {
                // A Student item matches when any of its schedule entries has the id. Its dialog
                // lists each entry's lecturer and room/building, one per line.
                val item = day.items.firstOrNull { it.schedule.any { it.id == id } }
                if (item != null) {
                    AlertDialog.Builder(activity).apply {
                        setTitle("${item.timeStart} - ${item.timeEnd}")
                        val messageText = "${item.subjectName}\n\n${item.schedule.joinToString("\n") { "${it.lecturerFullName} - ${it.room}/${it.building}" }}\n\n${item.eventType}"
                        setMessage(messageText)
                        create().show()
                    }
                }
            }
            is ScheduleDay.Lecturer -> {
                // A Lecturer entry matches by its own id. Its dialog joins the group names with
                // commas, followed by room/building.
                val event = day.schedule.firstOrNull { it.id == id }
                if (event != null) {
                    AlertDialog.Builder(activity).apply {
                        setTitle("${event.timeStart.toRightTimeString()} - ${event.timeEnd.toRightTimeString()}")
                        val messageText = "${event.subjectName}\n\n${event.groupNames.joinToString(", ")} - ${event.room}/${event.building}\n\n${event.eventType}"
                        setMessage(messageText)
                        create().show()
                    }
                }
            }
        }
    }

    /**
     * Turns one day into grid events. For a Student day, each item becomes one event, keyed by its
     * first schedule entry. For a Lecturer day, each schedule entry becomes one event. An empty
     * schedule list throws NoSuchElementException, and an id that is not in UUID format throws
     * IllegalArgumentException.
     */
    private fun convertScheduleToWeekEvent(day: ScheduleDay): List<WeekViewEvent<Pair<ScheduleDay, String>>> {
        val events = mutableListOf<WeekViewEvent<Pair<ScheduleDay, String>>>()
        when (day) {
            is ScheduleDay.Student -> {
                day.items.forEach {
                    // non-negative event id taken from the event UUID
                    val eventID = UUID.fromString(it.schedule.first().id).mostSignificantBits and Long.MAX_VALUE
                    val title = it.subjectName
                    // Each schedule entry adds one room/building line to the location.
                    val location = it.schedule.joinToString("\n") { "${it.room}/${it.building}" }

                    // Times are split at the colon into hour and minute, so 9:30 sets hour 9 and
                    // minute 30. Each time is set on a clone, so day.date itself is left
                    // unchanged.
                    val start = it.timeStart
                    val timeStart = (day.date.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, start.substringBefore(":").toInt())
                        set(Calendar.MINUTE, start.substringAfter(":").toInt())
                    }
                    val end = it.timeEnd
                    val timeEnd = (day.date.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, end.substringBefore(":").toInt())
                        set(Calendar.MINUTE, end.substringAfter(":").toInt())
                    }
                    // The range is inclusive at both ends. It is compared with the today field,
                    // which is fixed when this object is created.
                    val style = if (today >= timeStart && today <= timeEnd) currentStyle else defaultStyle

                    // The payload id is the first entry's id, which showStudyEvent then finds with
                    // any{}.
                    WeekViewEvent.Builder(Pair<ScheduleDay, String>(day, it.schedule.first().id))
                            .setId(eventID)
                            .setTitle(title)
                            .setStartTime(timeStart)
                            .setEndTime(timeEnd)
                            .setLocation(location)
                            .setStyle(if (today >= timeStart && today <= timeEnd) currentStyle else style)
                            .build()
                            .let {
                                events.add(it)
                            }
                }
            }
            is ScheduleDay.Lecturer -> {
                // Each lecturer entry becomes its own event, with the location room/building.
                day.schedule.forEach {
                    val eventID = UUID.fromString(it.id).mostSignificantBits and Long.MAX_VALUE
                    val title = it.subjectName
                    val location = "${it.room}/${it.building}"

                    // The converted string is parsed in the same way as above, so it must have
                    // digits on both sides of a colon.
                    val start = it.timeStart.toRightTimeString()
                    val timeStart = (day.date.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, start.substringBefore(":").toInt())
                        set(Calendar.MINUTE, start.substringAfter(":").toInt())
                    }
                    val end = it.timeEnd.toRightTimeString()
                    val timeEnd = (day.date.clone() as Calendar).apply {
                        set(Calendar.HOUR_OF_DAY, end.substringBefore(":").toInt())
                        set(Calendar.MINUTE, end.substringAfter(":").toInt())
                    }
                    val style = if (today >= timeStart && today <= timeEnd) currentStyle else defaultStyle

                    WeekViewEvent.Builder(Pair<ScheduleDay, String>(day, it.id))
                            .setId(eventID)
                            .setTitle(title)
                            .setStartTime(timeStart)
                            .setEndTime(timeEnd)
                            .setLocation(location)
                            .setStyle(if (today >= timeStart && today <= timeEnd) currentStyle else style)
                            .build()
                            .let {
                                events.add(it)
                            }
                }
            }
        }
        return events
    }

    /**
     * Opens a one-day picker that highlights every schedule date. It preselects the current pager
     * page's date, falling back to today when that index has no day. The range runs from the first
     * to the last day, and from today to today when the list is empty. Picking a date calls
     * setDate with it.
     */
    internal fun showCalendar(context: Context) {
        val dates = scheduleDays.map { it.date }
        val selectedDate = dates.getOrNull(viewPager.currentItem) ?: today
        val listener = object : OnSelectDateListener {
            override fun onSelect(calendar: List<Calendar>) {
                setDate(calendar.first())
            }

        }
        DatePickerBuilder(context, listener)
                .highlightedDays(dates)
                .date(selectedDate)
                .minimumDate(dates.firstOrNull() ?: today)
                .maximumDate(dates.lastOrNull() ?: today)
                .headerColor(R.color.primary_dark)
                .abbreviationsBarColor(R.color.secondary)
                .abbreviationsLabelsColor(R.color.onSecondary)
                .pagesColor(R.color.secondary)
                .daysLabelsColor(R.color.onSecondary)
                .highlightedDaysLabelsColor(R.color.green_600)
                .anotherMonthsDaysLabelsColor(R.color.text_calendar_disable)
                .disabledDaysLabelsColor(R.color.text_calendar_disable)
                .pickerType(CalendarView.ONE_DAY_PICKER)
                .build()
                .show()
    }

    /**
     * Maps a calendar day to a pager index. An empty list gives 0, a day before the first gives 0,
     * and a day after the last gives the last index. Otherwise it returns the first day that is
     * the same calendar day or later. && binds tighter than ||, so the same-day test and the
     * later-date test are alternatives. For example, with days on Monday (0) and Wednesday (1),
     * Tuesday gives 1.
     */
    private fun getIndex(day: Calendar): Int {
        if (scheduleDays.isEmpty()) return 0
        if (day < scheduleDays.first().date) return 0
        if (day > scheduleDays.last().date) return scheduleDays.size - 1

        return scheduleDays.mapIndexed { index, it -> Pair(index, it) }.find { (_, my) ->
            my.date.get(Calendar.ERA) == day.get(Calendar.ERA) &&
                    my.date.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                    my.date.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                    my.date.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR) ||
                    my.date > day
        }?.first ?: -1
    }

    /**
     * Moves the day pager without animation. The tab selection is posted to the looper with zero
     * delay, so it runs after the current page change has been handled. The week grid scrolls to
     * the same day at hour 8.
     */
    internal fun setDate(day: Calendar) {
        val index = getIndex(day)
        viewPager.setCurrentItem(index, false)

        Handler().postDelayed({
            tabLayout.getTabAt(index)?.select()
        }, 0)

        weekView.goToDate(day)
        weekView.goToHour(8)
    }

    /**
     * In new mode, dayViewVisible chooses between the tabs with the day pager and the week grid,
     * and the bottom bar is always shown. In old mode, only the tabs and the two-week pager are
     * shown. The empty and not-found layouts are left to their own methods.
     */
    override fun showScheduleScreen() {
        if (controller.useNewSchedule) {
            tabLayout.visibility = if (controller.dayViewVisible) View.VISIBLE else View.GONE
            viewPager.visibility = if (controller.dayViewVisible) View.VISIBLE else View.GONE
            weekView.visibility = if (controller.dayViewVisible) View.GONE else View.VISIBLE
            bottomNavigationView.visibility = View.VISIBLE
            weekViewPager.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
            weekViewPager.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            weekView.visibility = View.GONE
            bottomNavigationView.visibility = View.GONE
        }
    }

    /**
     * Hides all five schedule parts, but leaves the empty and not-found layouts as they are.
     */
    override fun hideScheduleScreen() {
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        weekView.visibility = View.GONE
        weekViewPager.visibility = View.GONE
        bottomNavigationView.visibility = View.GONE
    }

    /**
     * Hides the tab strip and passes false to setSwipeable on the week pager, so the week page is
     * set only by selectCurrentWeekAndDay.
     */
    override fun hideWeekTab() {
        tabLayout.visibility = View.GONE
        weekViewPager.setSwipeable(false)
    }

    override fun showEmptyScreen() {
        emptyLayout.visibility = View.VISIBLE
    }

    override fun hideEmptyScreen() {
        emptyLayout.visibility = View.GONE
    }

    /**
     * Shows the layout and picks the lecturer-specific text when isLecturer is true.
     */
    override fun showNotFoundMessage(isLecturer: Boolean) {
        notFoundLayout.visibility = View.VISIBLE
        notFoundText.setText(if (isLecturer) R.string.schedule_not_found_for_lecturer else R.string.schedule_not_found)
    }

    override fun hideNotFoundMessage() {
        notFoundLayout.visibility = View.GONE
    }

    /**
     * Updates the flag and any existing editor item. findItem returns null if no item with that id
     * exists.
     */
    override fun showEditButton() {
        editorButtonVisibility = true

        val menuItem = toolbar.menu.findItem(R.id.schedule_menu_item_editor)
        if (menuItem != null)
            menuItem.isVisible = true
    }

    /**
     * Same as showEditButton, but with false for both the flag and the item.
     */
    override fun hideEditButton() {
        editorButtonVisibility = false

        val menuItem = toolbar.menu.findItem(R.id.schedule_menu_item_editor)
        if (menuItem != null)
            menuItem.isVisible = false
    }

    /**
     * The dialog reports the chosen type back through controller.onScheduleTypeSelected.
     */
    override fun showSelectScheduleDialog() {
        selectScheduleTypeDialog.show(controller::onScheduleTypeSelected)
    }

    override fun hideSelectScheduleDialog() {
        selectScheduleTypeDialog.dismiss()
    }

    /**
     * Puts the schedule name into the localized format string and shows it through the UiResolver.
     * The three methods below work the same way with other strings.
     */
    override fun scheduleUpdated(scheduleName: String) {
        uiResolver.showMessage(String.format(activity.getString(R.string.schedule_settings_updated_message), scheduleName))
    }

    override fun scheduleDeleted(scheduleName: String) {
        uiResolver.showMessage(String.format(activity.getString(R.string.schedule_settings_deleted_message), scheduleName))
    }

    override fun scheduleNotUpdated(scheduleName: String) {
        uiResolver.showMessage(String.format(activity.getString(R.string.schedule_settings_not_updated_message), scheduleName))
    }

    override fun sessionUpdated(sessionName: String) {
        uiResolver.showMessage(String.format(activity.getString(R.string.schedule_settings_session_updated_message), sessionName))
    }

    /**
     * The positive and negative choices go to the two matching controller handlers.
     */
    override fun showUpdateScheduleDialog(updateItems: String) {
        updateScheduleDialog.show(updateItems,
                controller::onUpdateSchedulePositivePressed,
                controller::onUpdateScheduleNegativePressed
        )
    }

    override fun hideUpdateScheduleDialog() {
        updateScheduleDialog.dismiss()
    }

    /**
     * The whole message text is set in the roboto-light font through a span over its full length.
     * Update calls controller.onConfirmScheduleUpdate, and cancel only dismisses the dialog.
     */
    override fun showConfirmUpdateDialog() {
        AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.schedule_settings_confirm_update_title)

            val messageBuilder = SpannableStringBuilder()

            val text = activity.getString(R.string.schedule_settings_confirm_update_description)
            val lightText = SpannableString(text)
            lightText.setSpan(TypefaceSpan2(FontCache.getFont("roboto-light")), 0, lightText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            messageBuilder.append(lightText)

            setMessage(messageBuilder)

            setPositiveButton(R.string.schedule_settings_confirm_update_update) { _, _ ->
                controller.onConfirmScheduleUpdate()
            }
            setNegativeButton(R.string.schedule_settings_confirm_update_cancel) { dialog, _ ->
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Each term-part triple is passed unchanged to the dialog, and the choice comes back through
     * controller.onTermPartSelected.
     */
    override fun showSelectScheduleTermPartDialog(group: Group, termParts: List<Triple<Int, TermPart, Int>>) {
        selectScheduleTermPartDialog.show(controller as com.bluelinelabs.conductor.Controller,
                group,
                termParts,
                controller::onTermPartSelected
        )
    }

    override fun hideSelectScheduleTermPartDialog() {
        selectScheduleTermPartDialog.dismiss()
    }

    /**
     * Opens the given week's page, expands the section whose day equals day, and collapses every
     * other section in both weeks. The section index is taken as the index in the controller's
     * week list. If no day matches, indexOfFirst gives -1, so every section collapses. The scroll
     * is posted so it runs after the collapse changes are laid out.
     */
    override fun selectCurrentWeekAndDay(week: WeekNumber, day: Int) = when (week) {
        WeekNumber.FIRST -> {
            weekViewPager.setCurrentItem(0, false)

            val adapter = firstWeekRecyclerView.adapter as SectioningAdapter
            val range = 0 until adapter.numberOfSections
            val needCollapse = controller.firstWeekDays.indexOfFirst { it.day == day }

            range.forEach {
                if (it == needCollapse) {
                    adapter.setSectionIsCollapsed(it, false)
                    firstWeekRecyclerView.post {
                        firstWeekRecyclerView.scrollToPosition(adapter.getAdapterPositionForSectionHeader(it))
                    }
                } else {
                    adapter.setSectionIsCollapsed(it, true)
                }
            }

            val secondAdapter = secondWeekRecyclerView.adapter as SectioningAdapter
            for (i in 0 until secondAdapter.numberOfSections) {
                secondAdapter.setSectionIsCollapsed(i, true)
            }
        }
        // Mirrors the FIRST branch, using page 1 and the second-week list.
        WeekNumber.SECOND -> {
            weekViewPager.setCurrentItem(1, false)

            val adapter = secondWeekRecyclerView.adapter as SectioningAdapter
            val range = 0 until adapter.numberOfSections
            val needCollapse = controller.secondWeekDays.indexOfFirst { it.day == day }

            range.forEach {
                if (it == needCollapse) {
                    adapter.setSectionIsCollapsed(it, false)
                    secondWeekRecyclerView.post {
                        secondWeekRecyclerView.scrollToPosition(adapter.getAdapterPositionForSectionHeader(it))
                    }
                } else {
                    adapter.setSectionIsCollapsed(it, true)
                }
            }

            val firstAdapter = firstWeekRecyclerView.adapter as SectioningAdapter
            for (i in 0 until firstAdapter.numberOfSections) {
                firstAdapter.setSectionIsCollapsed(i, true)
            }
        }
        else -> {
        }
    }

    /**
     * Filled only by scheduleLoaded. It is read by the day pager adapter, the week grid,
     * showCalendar and getIndex.
     */
    internal val scheduleDays = mutableListOf<ScheduleDay>()
    /**
     * The day is unpadded and the month has two digits, so day 5 of month 3 gives 5.03.
     */
    internal val dateFormat = SimpleDateFormat("d.MM", Locale.getDefault())
    /**
     * The weekday abbreviation in the device locale, which the week-grid header upper-cases.
     */
    private val weekDayDateFormat = SimpleDateFormat("EEE", Locale.getDefault())
    /**
     * Captured once when this object is created and never refreshed. The today button, the
     * date-picker fallbacks and the current-event highlight all use this instant.
     */
    internal val today = Calendar.getInstance()
}
