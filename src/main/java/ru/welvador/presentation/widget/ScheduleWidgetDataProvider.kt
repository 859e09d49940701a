/*
 * Fills a home-screen list widget with the next study day of either a student group or a lecturer,
 * whichever the preferences select. onCreate wires the database helper, the preferences and four
 * readers, and it must run before onDataSetChanged because those fields are lateinit. loadSchedule
 * reads events from the local database and spreads recurring events over their dates. It groups
 * them by day, picks the earliest day whose last event ends after now, and stores a header text
 * plus one event list. getCount, getViewAt and getItemId then read only currentScheduleType,
 * currentDayText and the matching list, with row 0 always being the day header.
 */
package ru.welvador.presentation.widget

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import ru.welvador.R
import ru.welvador.data.group.LocalGroupReader
import ru.welvador.data.group.cursorToGroupListMapper
import ru.welvador.data.group.cursorToGroupMapper
import ru.welvador.data.lecturer.LocalLecturerReader
import ru.welvador.data.lecturer.cursorToLecturerListMapper
import ru.welvador.data.lecturer.cursorToLecturerMapper
import ru.welvador.data.lecturerevent.LocalLecturerEventReader
import ru.welvador.data.lecturerevent.cursorToLecturerEventListMapper
import ru.welvador.data.lecturerevent.cursorToLecturerSessionEventListMapper
import ru.welvador.data.preferences.PublicPreferences
import ru.welvador.data.studentevent.LocalStudentEventReader
import ru.welvador.data.studentevent.cursorToStudentEventListMapper
import ru.welvador.data.studentevent.cursorToStudentSessionEventListMapper
import ru.welvador.device.database.SusuOnlineSQLiteOpenHelper
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.Subgroup
import ru.welvador.domain.model.interval
import ru.welvador.domain.model.lecturerFullName
import ru.welvador.domain.model.shiftStartDate
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.extensions.getCurrentStudyDay
import ru.welvador.extensions.toParcelable
import ru.welvador.extensions.toRightTimeString
import ru.welvador.presentation.viewmodel.ScheduleDay
import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem

/**
 * Поставщик данных для виджета расписания.
 */
class ScheduleWidgetDataProvider(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    /** Для базы данных. */
    private lateinit var dbHelper: ManagedSQLiteOpenHelper

    /** Для настроек. */
    private lateinit var preferences: Preferences

    /** Для считывания данных об учебных событиях студента. */
    private lateinit var localStudentEventReader: StudentEventReader

    /** Для считывания данных об учебных событиях преподавателя. */
    private lateinit var localLecturerEventReader: LecturerEventReader

    /** Для считывания данных о группе. */
    private lateinit var localGroupReader: GroupReader

    /** Для считывания данных о преподавателе. */
    private lateinit var localLecturerReader: LecturerReader

    /** Текущий выбранный тип расписания студента/преподавателя. */
    private var currentScheduleType = ScheduleType.STUDENT

    /** Список с учебными событиями для студента. */
    private val studentEvents = mutableListOf<ScheduleStudentDayItem>()

    /** Список с учебными событиями для преподавателя. */
    private val lecturerEvents = mutableListOf<LecturerEvent>()

    /** Текст с информацией о текущем учебном дне. */
    private var currentDayText = ""

    /** Формат даты "d MMMM". */
    private val studyDateFormat = SimpleDateFormat("d MMMM", Locale.getDefault())

    /**
     * Вызывается во время создания фабрики.
     * Используется для инициализации начальных переменных.
     */
    override fun onCreate() {
        // All four readers below share this single helper. Calling loadSchedule before this point
        // throws UninitializedPropertyAccessException on the lateinit fields.
        dbHelper = SusuOnlineSQLiteOpenHelper(context)
        // loadSchedule reads "schedule_type", "group_id", "lecturer_id" and "current_subgroup"
        // from this private preferences file.
        preferences = PublicPreferences(context.getSharedPreferences("susu_online_preferences", Context.MODE_PRIVATE))
        localStudentEventReader = LocalStudentEventReader(dbHelper, cursorToStudentEventListMapper, cursorToStudentSessionEventListMapper)
        localLecturerEventReader = LocalLecturerEventReader(dbHelper, cursorToLecturerEventListMapper, cursorToLecturerSessionEventListMapper)
        localGroupReader = LocalGroupReader(dbHelper, cursorToGroupMapper, cursorToGroupListMapper)
        localLecturerReader = LocalLecturerReader(dbHelper, cursorToLecturerMapper, cursorToLecturerListMapper)
    }

    /**
     * Вызывается при уведомлении об изменении данных.
     * Используется для загрузки расписания.
     */
    override fun onDataSetChanged() {
        // The reload runs synchronously inside this callback, which RemoteViewsFactory allows for
        // expensive work. The widget reads the refreshed lists through getCount and getViewAt only
        // after this returns.
        loadSchedule()
    }

    /**
     * Вызывается при уничтожении фабрики.
     * Используется для очистки списков с учебными событиями.
     */
    override fun onDestroy() {
        // With both lists empty, getCount returns 0 whatever currentScheduleType holds.
        studentEvents.clear()
        lecturerEvents.clear()
    }

    /**
     * Возвращает число элементов в наборе данных.
     */
    override fun getCount(): Int = when (currentScheduleType) {
        // One extra row is added for the day header at position 0, so 3 events give 4 rows. An
        // empty list gives 0 rows, so the header is not shown either.
        ScheduleType.STUDENT -> if (studentEvents.isEmpty()) 0 else studentEvents.size + 1
        ScheduleType.LECTURER -> if (lecturerEvents.isEmpty()) 0 else lecturerEvents.size + 1
    }

    /**
     * Возвращает представление элемента.
     * Несет в себе информацию об учебном событии.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val rv: RemoteViews
        // Row 0 uses the header layout. Every later position maps to list index position - 1.
        if (position == 0) {
            rv = RemoteViews(context.packageName, R.layout.widget_schedule_day_item)
            rv.setTextViewText(R.id.schedule_widget_item_day_text, currentDayText)
        } else {
            rv = RemoteViews(context.packageName, R.layout.widget_schedule_item)
            when (currentScheduleType) {
                ScheduleType.STUDENT -> {
                    val event = studentEvents[position - 1]
                    // Student times were already normalized by toRightTimeString during loading.
                    // The value is split at the first colon, so "08:30" gives "08" and "30".
                    // Without a colon, both halves fall back to the whole string.
                    rv.setTextViewText(R.id.schedule_widget_item_pair_time_start_hours, event.timeStart.substringBefore(":"))
                    rv.setTextViewText(R.id.schedule_widget_item_pair_time_start_minutes, event.timeStart.substringAfter(":"))
                    rv.setTextViewText(R.id.schedule_widget_item_pair_time_end, event.timeEnd)
                    rv.setTextViewText(R.id.schedule_widget_item_pair_subject, event.subjectName)
                    rv.setTextViewText(R.id.schedule_widget_item_pair_event_type, event.eventType)

                    // A single entry shows its room in the room field. Parallel entries with the
                    // same end time and subject blank the room field and list each entry with its
                    // own room instead.
                    if (event.schedule.size == 1) {
                        val eventItem = event.schedule.first()
                        rv.setTextViewText(R.id.schedule_widget_item_pair_room, "${eventItem.room}/${eventItem.building}")

                        val lecturerName =
                            buildString {
                                append(eventItem.lecturerFullName)
                                // Subgroup 0 marks an event for the whole group and gets no
                                // suffix. The resource string is a format pattern that receives
                                // the subgroup number.
                                if (eventItem.subGroupNumber != 0) {
                                    append(" (${context.getString(R.string.schedule_sub_group).format(eventItem.subGroupNumber)})")
                                }
                            }
                        rv.setTextViewText(R.id.schedule_widget_item_pair_object_name, lecturerName)
                    } else {
                        rv.setTextViewText(R.id.schedule_widget_item_pair_room, "")

                        val subEvents =
                            buildString {
                                event.schedule.forEachIndexed { index, item ->
                                    append(item.lecturerFullName)
                                    append(" - ${item.room}/${item.building}")
                                    if (item.subGroupNumber != 0) {
                                        append(" (${context.getString(R.string.schedule_sub_group).format(item.subGroupNumber)})")
                                    }
                                    // A line break goes between entries only, so three entries
                                    // give two breaks and no trailing newline.
                                    if (index != event.schedule.size - 1) {
                                        appendLine()
                                    }
                                }
                            }
                        rv.setTextViewText(R.id.schedule_widget_item_pair_object_name, subEvents)
                    }
                }
                ScheduleType.LECTURER -> {
                    val event = lecturerEvents[position - 1]
                    // Lecturer events keep their raw times in the list, so they are normalized
                    // here at display time rather than during loading.
                    val timeStart = event.timeStart.toRightTimeString()
                    val timeEnd = event.timeEnd.toRightTimeString()
                    rv.setTextViewText(R.id.schedule_widget_item_pair_time_start_hours, timeStart.substringBefore(":"))
                    rv.setTextViewText(R.id.schedule_widget_item_pair_time_start_minutes, timeStart.substringAfter(":"))
                    rv.setTextViewText(R.id.schedule_widget_item_pair_time_end, timeEnd)
                    rv.setTextViewText(R.id.schedule_widget_item_pair_room, "${event.room}/${event.building}")
                    rv.setTextViewText(R.id.schedule_widget_item_pair_subject, event.subjectName)
                    rv.setTextViewText(R.id.schedule_widget_item_pair_object_name, event.groupNames.joinToString(", "))
                    rv.setTextViewText(R.id.schedule_widget_item_pair_event_type, event.eventType)
                    // Lecturer rows never show a subgroup, so that view is removed from the
                    // layout.
                    rv.setViewVisibility(R.id.schedule_widget_item_pair_sub_group, View.GONE)
                }
            }
        }
        // A new RemoteViews is built for every call; nothing is cached between positions.
        return rv
    }

    /**
     * Вызывается для получения визуального представления,
     * отображаемого во время загрузки данных.
     * Возвращает null, чтобы использовалось представление по умолчанию.
     */
    override fun getLoadingView(): RemoteViews? = null

    /**
     * Количество возможных типов представления.
     */
    override fun getViewTypeCount(): Int = 2

    /**
     * Возвращает идентификатор позиции.
     * Используется в основном для reuse представления.
     */
    override fun getItemId(position: Int): Long = if (position == 0) {
        // The header row always gets id 0.
        0L
    } else {
        when (currentScheduleType) {
            // The id comes from the item's hashCode. It is widened to Long before abs, so even
            // Int.MIN_VALUE becomes a positive value instead of overflowing.
            ScheduleType.STUDENT -> abs(studentEvents[position - 1].hashCode().toLong())
            // For lecturers, only the event id's hash is used, so two rows share an id whenever
            // their ids are equal.
            ScheduleType.LECTURER -> abs(lecturerEvents[position - 1].id.hashCode().toLong())
        }
    }

    /**
     * Возвращает true, если одинаковые идентификаторы всегда ссылаются на одинаковые объекты.
     * Указывает, что идентификаторы стабильны.
     */
    override fun hasStableIds(): Boolean = true

    /**
     * Совпадают ли эра, год, месяц и день года.
     */
    private fun Calendar.isSameDay(other: Calendar): Boolean =
        get(Calendar.ERA) == other.get(Calendar.ERA) &&
            get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
            get(Calendar.MONTH) == other.get(Calendar.MONTH) &&
            get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)

    /** Является ли дата сегодняшним днем. */
    private val Calendar.isToday: Boolean
        get() = isSameDay(Calendar.getInstance())

    /** Является ли дата завтрашним днем. */
    private val Calendar.isTomorrow: Boolean
        get() = isSameDay(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) })

    /**
     * Загрузка необходимого расписания студента или преподавателя.
     */
    private fun loadSchedule() {
        // Both lists are cleared first. An unknown type, a missing group or lecturer, or a failed
        // lookup therefore leaves the widget with 0 rows instead of stale data.
        studentEvents.clear()
        lecturerEvents.clear()
        // The moment is captured once, so every comparison below uses the same "now". currentTime
        // is the current epoch-seconds value formatted by toRightTimeString(false). It is later
        // compared with end times as a string, which follows time order only when both sides use
        // the same zero-padded form.
        val currentDate = Calendar.getInstance()
        val currentTime = (System.currentTimeMillis() / 1000).toRightTimeString(false)
        // A missing or unrecognized "schedule_type" makes valueOfOrNull return null, and the whole
        // load is skipped.
        ScheduleType.valueOfOrNull(preferences.getString("schedule_type"))?.let { type ->
            when (type) {
                ScheduleType.STUDENT -> {
                    // The type switches only once a valid value has been read. Until then,
                    // getCount keeps using the previous type against the now-empty lists.
                    currentScheduleType = type
                    val groupId = preferences.getString("group_id")
                    var groupDetails: Group? = null
                    // Any exception from the group lookup is swallowed. groupDetails stays null
                    // and the let block below does nothing.
                    try {
                        groupDetails = localGroupReader.readGroupDetailsById(groupId)
                    } catch (th: Exception) {
                        // Группа не найдена — расписание не загружается
                    }
                    groupDetails?.let {
                        val schedules = mutableListOf<ScheduleDay.Student>()
                        // Outer keys are Calendar objects, and Calendar equality compares the
                        // exact instant and settings. Events therefore share a day only when their
                        // Calendars are equal. Inner keys pair a normalized end time with a
                        // subject name, so parallel entries of one pair collect in one list.
                        val scheduleDays = LinkedHashMap<Calendar, MutableMap<Pair<String, String>, MutableList<StudentEvent>>>()

                        // Regular and session events are read separately, both by the stored
                        // group's id.
                        var events = localStudentEventReader.readStudentEventListByGroupId(it.id)

                        val sessionEvents = localStudentEventReader.readStudentSessionEventListByGroupId(it.id)

                        // The subgroup preference defaults to 0. ONE keeps everything not meant
                        // for subgroup TWO, which covers whole-group events and subgroup one. TWO
                        // keeps everything not meant for subgroup ONE. Any other value keeps all
                        // events.
                        when (Subgroup.valueOfFromValue(preferences.getInt("current_subgroup", 0))) {
                            Subgroup.ONE -> events = events.filter { event -> event.subGroupNumber != Subgroup.TWO.value }
                            Subgroup.TWO -> events = events.filter { event -> event.subGroupNumber != Subgroup.ONE.value }
                            else -> { }
                        }

                        // Session events are converted with the StudentEvent constructor and
                        // appended after the subgroup filter, so they are never filtered by
                        // subgroup.
                        events.plus(sessionEvents.map(::StudentEvent)).forEach { event ->
                            if (event.eventDate != null) {
                                // A one-off event becomes a single day keyed by its own timestamp.
                                val eventDate = Calendar.getInstance().apply {
                                    time = Date(event.eventDate!!)
                                }
                                scheduleDays.getOrPut(eventDate) { mutableMapOf() }
                                    .getOrPut(event.timeEnd.toRightTimeString() to event.subjectName) { mutableListOf() }.add(event)
                            } else {
                                // A recurring event has no eventDate, and endDate must then be
                                // non-null or the !! throws. It is repeated from shiftStartDate
                                // every interval days while the date does not pass endDate. For
                                // example, interval 7 from the 1st with end on the 15th yields the
                                // 1st, 8th and 15th. The loop advances only when interval is
                                // positive.
                                var eventDate = event.shiftStartDate
                                val eventEndDate = Calendar.getInstance().apply {
                                    time = Date(event.endDate!!)
                                }
                                while (eventDate <= eventEndDate) {
                                    // The key stored is a copy, so the Calendar kept in the map
                                    // stays independent of the one used for stepping.
                                    scheduleDays.getOrPut(eventDate.clone() as Calendar) { mutableMapOf() }
                                        .getOrPut(event.timeEnd.toRightTimeString() to event.subjectName) { mutableListOf() }.add(event)
                                    // Each step clones before adding, so the previous date object
                                    // is never modified.
                                    eventDate = (eventDate.clone() as Calendar).apply {
                                        add(Calendar.DATE, event.interval)
                                    }
                                }
                            }
                        }

                        // Each day's Calendar is moved to the end time of its last entry, found as
                        // the largest end-time string. "00:00" is used only if the inner map is
                        // empty.
                        scheduleDays.forEach { scheduleDay ->
                            // Время дня выставляется по окончанию последнего занятия
                            val dayEnd = scheduleDay.value.maxOfOrNull { it.key.first } ?: "00:00"
                            // For example, a last entry ending at "15:10" sets the day's hour to
                            // 15 and minute to 10. Seconds and milliseconds stay as they were in
                            // the key. The key itself is cloned so the map keys are untouched.
                            val date = (scheduleDay.key.clone() as Calendar).apply {
                                set(Calendar.MINUTE, dayEnd.substringAfter(":").toInt())
                                set(Calendar.HOUR_OF_DAY, dayEnd.substringBefore(":").toInt())
                            }
                            // Each (end time, subject) group collapses into one item built from
                            // the first event's fields, while all of that group's events stay in
                            // schedule. Items are then ordered by their start-time strings.
                            schedules.add(
                                ScheduleDay.Student(
                                    date,
                                    scheduleDay.value.map { el ->
                                        el.value.first().run {
                                            ScheduleStudentDayItem(
                                                subjectName = subjectName,
                                                eventDate = eventDate,
                                                timeStart = timeStart.toRightTimeString(),
                                                timeEnd = timeEnd.toRightTimeString(),
                                                weekNumber = weekNumber,
                                                weekDay = weekDay,
                                                pairNumber = pairNumber,
                                                eventType = eventType,
                                                schedule = el.value.toCollection(ArrayList())
                                            )
                                        }
                                    }.sortedBy { element -> element.timeStart },
                                    isFlat = false.toParcelable()
                                )
                            )
                        }

                        // Only days whose end moment is after now are kept, and the earliest of
                        // them is chosen. For example, at 16:00 a day ending at 15:10 today is
                        // dropped and the next study day wins. With no such day, an empty
                        // placeholder for now is used, which leaves 0 rows.
                        schedules.filter { schedule -> schedule.date > currentDate }.sortedBy { schedule -> schedule.date }.let { schedules ->
                            val scheduleDay = schedules.firstOrNull()
                                ?: ScheduleDay.Student(
                                    currentDate,
                                    emptyList(),
                                    isFlat = false.toParcelable()
                                )

                            // The header reads "today" or "tomorrow" when those match. Otherwise
                            // it uses a weekday name from the schedule_days array, followed by a
                            // space and the date in the locale's "d MMMM" form.
                            currentDayText = buildString {
                                append(
                                    when {
                                        scheduleDay.date.isToday -> context.getString(R.string.schedule_widget_today)
                                        scheduleDay.date.isTomorrow -> context.getString(R.string.schedule_widget_tomorrow)
                                        else -> {
                                            val studyDays = context.resources.getStringArray(R.array.schedule_days)
                                            // getCurrentStudyDay supplies the index, which must
                                            // fall within the schedule_days array.
                                            studyDays[scheduleDay.date.getCurrentStudyDay()]
                                        }
                                    }
                                )
                                append(" ")
                                append(studyDateFormat.format(scheduleDay.date.timeInMillis))
                            }

                            // For today, only items whose end time is still ahead of currentTime
                            // stay, so finished pairs disappear. Any other day keeps all its
                            // items.
                            studentEvents.addAll(
                                if (scheduleDay.date.isToday) {
                                    scheduleDay.items.filter { event -> currentTime < event.timeEnd }
                                } else {
                                    scheduleDay.items
                                }
                            )
                        }
                    }

                }
                // This branch mirrors the student one, with three differences. There is no
                // subgroup filter, each day holds a plain list of events, and every event is its
                // own row.
                ScheduleType.LECTURER -> {
                    currentScheduleType = ScheduleType.LECTURER
                    // A lecturer id that cannot be read makes the lookup throw or return nothing.
                    // Either way the lecturer list stays empty.
                    val lecturerId = preferences.getString("lecturer_id")
                    var lecturerDetails: Lecturer? = null
                    try {
                        // Any exception is swallowed here too, and lecturerDetails stays null.
                        lecturerDetails = localLecturerReader.readLecturerDetailsById(lecturerId)
                    } catch (th: Exception) {
                        // Преподаватель не найден — расписание не загружается
                    }
                    lecturerDetails?.let {
                        val schedules = mutableListOf<ScheduleDay.Lecturer>()
                        // Days are again keyed by exact Calendar equality, but events are not
                        // merged by end time or subject.
                        val scheduleDays = LinkedHashMap<Calendar, MutableList<LecturerEvent>>()

                        var events = localLecturerEventReader.readLecturerEventListByLecturerId(it.id)

                        val sessionEvents = localLecturerEventReader.readLecturerSessionEventListByLecturerId(it.id)

                        // Session events are converted with the LecturerEvent constructor and
                        // appended to the regular ones.
                        events.plus(sessionEvents.map(::LecturerEvent)).forEach { event ->
                            if (event.eventDate != null) {
                                val eventDate = Calendar.getInstance().apply {
                                    time = Date(event.eventDate!!)
                                }
                                // A one-off event lands on the day keyed by its own timestamp.
                                scheduleDays.getOrPut(eventDate) { mutableListOf() }.add(event)
                            } else {
                                // A recurring event steps from shiftStartDate by interval days up
                                // to and including endDate, as in the student branch. Here too,
                                // endDate must be non-null when eventDate is null.
                                var eventDate = event.shiftStartDate
                                val eventEndDate = Calendar.getInstance().apply {
                                    time = Date(event.endDate!!)
                                }
                                while (eventDate <= eventEndDate) {
                                    // A copy is stored as the key, and the next step clones again
                                    // before advancing.
                                    scheduleDays.getOrPut(eventDate.clone() as Calendar) { mutableListOf() }.add(event)
                                    eventDate = (eventDate.clone() as Calendar).apply {
                                        add(Calendar.DATE, event.interval)
                                    }
                                }
                            }
                        }

                        scheduleDays.forEach { scheduleDay ->
                            // Время дня выставляется по окончанию последнего занятия
                            val dayEnd = scheduleDay.value.maxOfOrNull { it.timeEnd.toRightTimeString() } ?: "00:00"
                            // The day's Calendar copy is set to that end hour and minute.
                            val date = (scheduleDay.key.clone() as Calendar).apply {
                                set(Calendar.MINUTE, dayEnd.substringAfter(":").toInt())
                                set(Calendar.HOUR_OF_DAY, dayEnd.substringBefore(":").toInt())
                            }
                            schedules.add(
                                ScheduleDay.Lecturer(
                                    date,
                                    scheduleDay.value.sortedBy { event -> event.timeStart },
                                    isFlat = false.toParcelable()
                                )
                            )
                        }

                        // The earliest day ending after now is chosen. Otherwise an empty
                        // placeholder for now is used, and getCount then yields 0.
                        schedules.filter { schedule -> schedule.date > currentDate }.sortedBy { schedule -> schedule.date }.let { schedules ->
                            val scheduleDay = schedules.firstOrNull() ?: ScheduleDay.Lecturer(
                                currentDate,
                                emptyList(),
                                isFlat = false.toParcelable()
                            )

                            // The header is built with the same rules as the student header:
                            // today, tomorrow or a weekday name, then the "d MMMM" date.
                            currentDayText = buildString {
                                append(
                                    when {
                                        scheduleDay.date.isToday -> context.getString(R.string.schedule_widget_today)
                                        scheduleDay.date.isTomorrow -> context.getString(R.string.schedule_widget_tomorrow)
                                        else -> {
                                            val studyDays = context.resources.getStringArray(R.array.schedule_days)
                                            // The index from getCurrentStudyDay must lie within
                                            // the schedule_days array.
                                            studyDays[scheduleDay.date.getCurrentStudyDay()]
                                        }
                                    }
                                )
                                append(" ")
                                append(studyDateFormat.format(scheduleDay.date.timeInMillis))
                            }

                            // These events feed getViewAt, which normalizes their times again for
                            // display.
                            lecturerEvents.addAll(
                                if (scheduleDay.date.isToday) {
                                    // Each raw end time is normalized before the string comparison
                                    // with currentTime. For today, this drops events that have
                                    // already ended.
                                    scheduleDay.schedule.filter { event -> currentTime < event.timeEnd.toRightTimeString() }
                                } else {
                                    scheduleDay.schedule
                                }
                            )
                        }
                    }
                }
            }
        }
    }

}
