// Stands in for WeekView of the WeekView library (com.alamkanak.weekview) in the form the app uses (a generic
// View configured by setters, top-level listeners): the served com.github.alamkanak:android-week-view 1.2.6 has
// another API on the old support library. Written from the app's caller (ScheduleView): a plain calendar grid of
// some days by hours that asks its OnMonthChangeListener for each shown month's events, draws them in their
// day column and hours, scrolls through the hours, pages through the days with a horizontal fling and reports a
// tapped event to its OnEventClickListener.
package com.alamkanak.weekview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextPaint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Only a Context constructor, so unlike the library's view this one cannot be inflated from layout
 * XML and reads no XML attributes: it has to be built in code and set up through the setters
 * below.
 */
class WeekView<T>(context: Context) : View(context) {

    private val density = resources.displayMetrics.density

    // Settings, changed by the setters below
    private var visibleDays = 3
    private var weekStart = Calendar.getInstance().firstDayOfWeek
    private var alignToWeekStart = false
    private var nowLineShown = false
    private var nowLineDotShown = false
    private var nowLineColorValue = Color.RED
    private var nowLineDotColorValue = Color.RED
    private var firstHour = 0
    private var lastHour = 24
    private var timePadding = (8 * density).toInt()
    private var timeSeparatorShown = false
    private var timeBackground = Color.WHITE
    private var timeTextColor = Color.BLACK
    private var hourLineColor = Color.LTGRAY
    private var headerPadding = (8 * density).toInt()
    private var headerBottomLineShown = false
    private var headerBackground = Color.WHITE
    private var headerTextColor = Color.BLACK
    private var todayHeaderColor = Color.BLUE
    private var headerTextSizeValue = 12 * density
    private var cornerRadius = 0f
    private var eventTextSizeValue = 12 * density
    private var eventTextColor = Color.BLACK
    private var eventColor = Color.LTGRAY
    private var dayBackground = Color.WHITE
    private var todayBackground = Color.WHITE
    private var firstDate: Calendar? = null
    private var lastDate: Calendar? = null

    private var monthChangeListener: OnMonthChangeListener<T>? = null
    private var eventClickListener: OnEventClickListener<T>? = null
    private var interpreter: DateTimeInterpreter = object : DateTimeInterpreter {
        override fun interpretDate(date: Calendar): String =
            "${date.get(Calendar.DAY_OF_MONTH)}.${date.get(Calendar.MONTH) + 1}"

        override fun interpretTime(hour: Int): String = "$hour:00"
    }

    // State
    private val minHourHeight = 60 * density
    private var anchorDay: Calendar = startOfDay(Calendar.getInstance())
    /** Hours scrolled past above the top of the grid. */
    private var hourScroll = 0f
    /** Events by month (year * 12 + month) as the month-change listener gave them. */
    private val monthEvents = HashMap<Int, List<WeekViewEvent<T>>>()

    // Layout of the last arrange()
    private var headerHeight = 0f
    /** Where the line of firstHour would be with no scroll: a half label below the header. */
    private var hoursTop = 0f
    /**
     * Hour height only follows the view's height, with minHourHeight as its floor: unlike the
     * library, whose hours can be made taller or shorter with a pinch, this stub has no zooming.
     */
    private var hourHeight = minHourHeight
    private var timeColumnWidth = 0f
    private var dayWidth = 0f
    private val days = ArrayList<Calendar>()
    private val eventRects = ArrayList<Pair<WeekViewEvent<T>, RectF>>()

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint().apply { strokeWidth = max(1f, density) }
    private val headerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val timePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.RIGHT }
    private val eventPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            arrange()
            val hit = eventRects.lastOrNull { it.second.contains(e.x, e.y) } ?: return false
            eventClickListener?.onEventClick(hit.first.data, RectF(hit.second))
            return true
        }

        // Only vertical drags are handled here: unlike the library, which also drags the days
        // sideways, this stub moves days only by whole pages on a horizontal fling, and it handles
        // no long presses or taps on empty slots.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (abs(distanceY) < abs(distanceX)) return false
            hourScroll += distanceY / hourHeight
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) <= abs(velocityY)) return false
            // A fling to the left shows the next days, to the right the previous ones
            anchorDay = firstVisibleDay().apply { add(Calendar.DATE, if (velocityX < 0) visibleDays else -visibleDays) }
            invalidate()
            return true
        }
    })

    // ---- settings

    fun setNumberOfVisibleDays(numberOfVisibleDays: Int) { visibleDays = max(1, numberOfVisibleDays); invalidate() }
    fun setFirstDayOfWeek(firstDayOfWeek: Int) { weekStart = firstDayOfWeek; invalidate() }
    fun setShowFirstDayOfWeekFirst(show: Boolean) { alignToWeekStart = show; invalidate() }
    fun setShowNowLine(show: Boolean) { nowLineShown = show; invalidate() }
    fun setShowNowLineDot(show: Boolean) { nowLineDotShown = show; invalidate() }
    fun setNowLineColor(color: Int) { nowLineColorValue = color; invalidate() }
    fun setNowLineDotColor(color: Int) { nowLineDotColorValue = color; invalidate() }
    fun setMinHour(hour: Int) { firstHour = hour; invalidate() }
    fun setMaxHour(hour: Int) { lastHour = hour; invalidate() }
    fun setTimeColumnPadding(padding: Int) { timePadding = padding; invalidate() }
    fun setShowTimeColumnSeparator(show: Boolean) { timeSeparatorShown = show; invalidate() }
    fun setTimeColumnBackgroundColor(color: Int) { timeBackground = color; invalidate() }
    fun setTimeColumnTextColor(color: Int) { timeTextColor = color; invalidate() }
    fun setHourSeparatorColor(color: Int) { hourLineColor = color; invalidate() }
    fun setHeaderRowPadding(padding: Int) { headerPadding = padding; invalidate() }
    fun setShowHeaderRowBottomLine(show: Boolean) { headerBottomLineShown = show; invalidate() }
    fun setHeaderRowBackgroundColor(color: Int) { headerBackground = color; invalidate() }
    fun setHeaderRowTextColor(color: Int) { headerTextColor = color; invalidate() }
    fun setTodayHeaderTextColor(color: Int) { todayHeaderColor = color; invalidate() }
    fun setHeaderRowTextSize(size: Int) { headerTextSizeValue = size.toFloat(); invalidate() }
    fun setEventCornerRadius(radius: Int) { cornerRadius = radius.toFloat(); invalidate() }
    fun setEventTextSize(size: Int) { eventTextSizeValue = size.toFloat(); invalidate() }
    fun setDefaultEventTextColor(color: Int) { eventTextColor = color; invalidate() }
    fun setDefaultEventColor(color: Int) { eventColor = color; invalidate() }
    fun setDayBackgroundColor(color: Int) { dayBackground = color; invalidate() }
    fun setTodayBackgroundColor(color: Int) { todayBackground = color; invalidate() }

    /** Days before minDate's day are not paged to (the shown days keep at least one day from it on). */
    fun setMinDate(minDate: Calendar) { firstDate = startOfDay(minDate); invalidate() }

    /** Days after maxDate's day are not paged to (the first shown day is at latest that day). */
    fun setMaxDate(maxDate: Calendar) { lastDate = startOfDay(maxDate); invalidate() }

    fun setOnMonthChangeListener(listener: OnMonthChangeListener<T>) {
        monthChangeListener = listener
        monthEvents.clear()
        invalidate()
    }

    fun setOnEventClickListener(listener: OnEventClickListener<T>) { eventClickListener = listener }

    fun setDateTimeInterpreter(dateTimeInterpreter: DateTimeInterpreter) { interpreter = dateTimeInterpreter; invalidate() }

    // ---- navigation and data

    /** Shows the days from date on (from the start of its week when the first day of week is shown first). */
    fun goToDate(date: Calendar) {
        anchorDay = startOfDay(date)
        invalidate()
    }

    /** Scrolls the hours so that hour is at the top (as far as the hours below it allow). */
    fun goToHour(hour: Int) {
        hourScroll = max(0f, (hour - firstHour).toFloat())
        invalidate()
    }

    /** Forgets the events it has, so every shown month is asked from the month-change listener again. */
    fun notifyDataSetChanged() {
        monthEvents.clear()
        invalidate()
    }

    // ---- layout

    private fun startOfDay(date: Calendar): Calendar = (date.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun aligned(day: Calendar): Calendar = (day.clone() as Calendar).apply {
        if (alignToWeekStart) while (get(Calendar.DAY_OF_WEEK) != weekStart) add(Calendar.DATE, -1)
    }

    private fun firstVisibleDay(): Calendar {
        var day = aligned(anchorDay)
        lastDate?.let { if (day.after(it)) day = aligned(it) }
        firstDate?.let {
            val lastShown = (day.clone() as Calendar).apply { add(Calendar.DATE, visibleDays - 1) }
            if (lastShown.before(it)) day = aligned(it)
        }
        return day
    }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    private fun monthKey(day: Calendar) = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH)

    /** Events of the shown days' months, asking the listener for months not asked yet. */
    private fun shownEvents(): List<WeekViewEvent<T>> {
        // Only the months of the shown days are requested, each once until notifyDataSetChanged or
        // a new listener clears the cache: unlike the library, neighbouring months are not fetched
        // ahead.
        val result = ArrayList<WeekViewEvent<T>>()
        for (day in days.distinctBy { monthKey(it) }) {
            val key = monthKey(day)
            if (!monthEvents.containsKey(key)) {
                val listener = monthChangeListener ?: continue
                val start = startOfDay(day).apply { set(Calendar.DAY_OF_MONTH, 1) }
                val end = (start.clone() as Calendar).apply {
                    set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
                    set(Calendar.HOUR_OF_DAY, 23)
                    set(Calendar.MINUTE, 59)
                    set(Calendar.SECOND, 59)
                    set(Calendar.MILLISECOND, 999)
                }
                monthEvents[key] = listener.onMonthChange(start, end)
            }
            result.addAll(monthEvents[key].orEmpty())
        }
        return result
    }

    private fun hoursOf(time: Calendar) = time.get(Calendar.HOUR_OF_DAY) + time.get(Calendar.MINUTE) / 60f

    /** Computes the shown days, the sizes of the header, time column and day columns, and the events' rectangles. */
    private fun arrange() {
        headerPaint.textSize = headerTextSizeValue
        timePaint.textSize = headerTextSizeValue
        eventPaint.textSize = eventTextSizeValue

        days.clear()
        val first = firstVisibleDay()
        for (i in 0 until visibleDays) days.add((first.clone() as Calendar).apply { add(Calendar.DATE, i) })

        val lines = days.maxOf { interpreter.interpretDate(it).split('\n').size }
        headerHeight = headerPadding * 2 + lines * headerPaint.fontSpacing
        timeColumnWidth = (firstHour..lastHour).maxOf { timePaint.measureText(interpreter.interpretTime(it)) } + timePadding * 2
        dayWidth = max(0f, (width - timeColumnWidth) / visibleDays)

        // The hours fill the height when they fit; else they scroll
        hoursTop = headerHeight + timePaint.textSize
        val hoursHeight = height - hoursTop - timePaint.textSize
        val hours = max(1, lastHour - firstHour)
        hourHeight = max(minHourHeight, hoursHeight / hours)
        hourScroll = min(hourScroll, max(0f, hours - hoursHeight / hourHeight)).coerceAtLeast(0f)

        eventRects.clear()
        val grid = RectF(timeColumnWidth, headerHeight, width.toFloat(), height.toFloat())
        val gap = density
        val events = shownEvents()
        // Each event goes only in the column of its start day and is clipped at the grid's bottom:
        // unlike the library, which splits an event running past midnight over every day it
        // covers, this stub does not split events.
        days.forEachIndexed { index, day ->
            // Events of one day side by side where their times overlap
            val dayEvents = events.filter { sameDay(it.startTime, day) }.sortedBy { it.startTime.timeInMillis }
            // A cluster is a run of events each overlapping an earlier one; each event takes the first free column
            val cluster = ArrayList<WeekViewEvent<T>>()
            val columnEnds = ArrayList<Long>()
            val columns = HashMap<WeekViewEvent<T>, Int>()
            var clusterEnd = Long.MIN_VALUE
            fun place() {
                val width = dayWidth / columnEnds.size
                for (event in cluster) {
                    val top = hoursTop + (hoursOf(event.startTime) - firstHour - hourScroll) * hourHeight
                    val bottom = hoursTop + (hoursOf(event.endTime) - firstHour - hourScroll) * hourHeight
                    val left = timeColumnWidth + index * dayWidth + columns.getValue(event) * width
                    val rect = RectF(left + gap, top + gap, left + width - gap, bottom - gap)
                    if (rect.intersect(grid) && rect.width() > 0 && rect.height() > 0) eventRects.add(event to rect)
                }
                cluster.clear()
                columnEnds.clear()
                columns.clear()
                clusterEnd = Long.MIN_VALUE
            }
            for (event in dayEvents) {
                val start = event.startTime.timeInMillis
                val end = event.endTime.timeInMillis
                if (cluster.isNotEmpty() && start >= clusterEnd) place()
                val column = columnEnds.indexOfFirst { it <= start }.let { if (it < 0) columnEnds.size else it }
                if (column == columnEnds.size) columnEnds.add(end) else columnEnds[column] = end
                columns[event] = column
                cluster.add(event)
                clusterEnd = max(clusterEnd, end)
            }
            if (cluster.isNotEmpty()) place()
        }
    }

    private fun color(resource: Int, default: Int) = if (resource != 0) ContextCompat.getColor(context, resource) else default

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arrange()
        val today = Calendar.getInstance()
        val w = width.toFloat()
        val h = height.toFloat()

        // Day columns and hour lines
        days.forEachIndexed { index, day ->
            fillPaint.color = if (sameDay(day, today)) todayBackground else dayBackground
            val left = timeColumnWidth + index * dayWidth
            canvas.drawRect(left, headerHeight, left + dayWidth, h, fillPaint)
        }
        linePaint.color = hourLineColor
        for (hour in firstHour..lastHour) {
            val y = hoursTop + (hour - firstHour - hourScroll) * hourHeight
            if (y >= headerHeight && y <= h) canvas.drawLine(timeColumnWidth, y, w, y, linePaint)
        }

        // Events
        for ((event, rect) in eventRects) {
            fillPaint.color = color(event.style?.backgroundColorResource ?: 0, eventColor)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
            eventPaint.color = color(event.style?.textColorResource ?: 0, eventTextColor)
            val text = if (event.location.isEmpty()) event.title else event.title + "\n" + event.location
            val pad = 2 * density
            val textWidth = (rect.width() - 2 * pad).toInt()
            if (textWidth > 0) {
                val layout = StaticLayout.Builder.obtain(text, 0, text.length, eventPaint, textWidth).build()
                canvas.save()
                canvas.clipRect(rect)
                canvas.translate(rect.left + pad, rect.top + pad)
                layout.draw(canvas)
                canvas.restore()
            }
        }

        // Now line in today's column
        val todayIndex = days.indexOfFirst { sameDay(it, today) }
        if (nowLineShown && todayIndex >= 0) {
            val y = hoursTop + (hoursOf(today) - firstHour - hourScroll) * hourHeight
            if (y >= headerHeight && y <= h) {
                val left = timeColumnWidth + todayIndex * dayWidth
                linePaint.color = nowLineColorValue
                canvas.drawLine(left, y, left + dayWidth, y, linePaint)
                if (nowLineDotShown) {
                    fillPaint.color = nowLineDotColorValue
                    canvas.drawCircle(left, y, 4 * density, fillPaint)
                }
            }
        }

        // Time column
        fillPaint.color = timeBackground
        canvas.drawRect(0f, headerHeight, timeColumnWidth, h, fillPaint)
        timePaint.color = timeTextColor
        for (hour in firstHour..lastHour) {
            val y = hoursTop + (hour - firstHour - hourScroll) * hourHeight + timePaint.textSize / 2
            if (y > headerHeight && y - timePaint.textSize < h) {
                canvas.drawText(interpreter.interpretTime(hour), timeColumnWidth - timePadding, y, timePaint)
            }
        }
        if (timeSeparatorShown) {
            linePaint.color = hourLineColor
            canvas.drawLine(timeColumnWidth, headerHeight, timeColumnWidth, h, linePaint)
        }

        // Header row
        fillPaint.color = headerBackground
        canvas.drawRect(0f, 0f, w, headerHeight, fillPaint)
        days.forEachIndexed { index, day ->
            headerPaint.color = if (sameDay(day, today)) todayHeaderColor else headerTextColor
            val x = timeColumnWidth + index * dayWidth + dayWidth / 2
            interpreter.interpretDate(day).split('\n').forEachIndexed { line, text ->
                val y = headerPadding + (line + 1) * headerPaint.fontSpacing - headerPaint.descent()
                canvas.drawText(text, x, y, headerPaint)
            }
        }
        if (headerBottomLineShown) {
            linePaint.color = hourLineColor
            canvas.drawLine(0f, headerHeight, w, headerHeight, linePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event) || super.onTouchEvent(event)
}
