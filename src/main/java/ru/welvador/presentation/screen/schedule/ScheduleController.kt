/*
 * Runs the schedule screen. It reads the chosen schedule (a student group or a lecturer) from
 * public preferences and loads that schedule's locally stored regular and session events through
 * injected use cases. It then reshapes those events into ScheduleDay lists for the view. The
 * use_new_schedule preference picks one of two layouts: a dated list in scheduleDays, built by
 * expanding repeating events over their date range, or a flat two-week layout in firstWeekDays and
 * secondWeekDays keyed by weekday. loadSchedule clears all three lists before refilling them. A
 * refresh goes through updateSchedule, which fetches new data, compares schedule hashes from
 * before and after, updates launcher shortcuts and widgets, and then calls loadSchedule again.
 */
package ru.welvador.presentation.screen.schedule

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.Notification
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.Subgroup
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.model.interval
import ru.welvador.domain.model.itemsString
import ru.welvador.domain.model.shiftStartDate
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.model.isNotEmpty
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.extensions.getCurrentStudyDay
import ru.welvador.extensions.getCurrentStudyWeek
import ru.welvador.extensions.toParcelable
import ru.welvador.extensions.toRightTimeString
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.common.addDynamicShortcutToStack
import ru.welvador.presentation.common.setScheduleIcon
import ru.welvador.presentation.common.setScheduleIntent
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.viewmodel.ScheduleDay
import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem
import ru.welvador.presentation.widget.updateScheduleWidgets
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Controller half of ScheduleContract. It holds no data of its own beyond the three day lists and
 * two flags below; everything else comes from Kodein-injected use cases and the two preference
 * stores.
 */
class ScheduleController(bundle: Bundle) : BaseController(bundle), ScheduleContract.Controller {

    /**
     * Resolved through Kodein with this controller as the factory argument, so the view instance
     * is bound to this controller.
     */
    override val view: ScheduleContract.View by with(this).instance()
    private val controllerRegistry: ControllerRegistry by instance()
    /**
     * Used as forceAuthorization in updateSchedule when the token check says a new login is
     * needed.
     */
    internal val welvadorAuth: UseCase<Unit> by instance("auth")
    internal val getUserInfo: UseCase<Updates> by instance("get_user_info")
    private val getNotificationList: UseCase<List<Notification>> by instance("get_notification_list")
    internal val checkUpdates: UseCase<Updates> by instance("check_updates")
    internal val checkGroupIsActive: UseCase<List<Group>> by instance("check_group_is_active")
    /**
     * Passed as "updates_data" to the update_schedule use case when the user confirms the update
     * dialog. It starts as an empty Updates.
     */
    internal var scheduleUpdates: Updates = Updates()
    /**
     * Invoked as updateSchedule(bundle) through the UseCase type. Kotlin keeps it apart from the
     * private no-argument updateSchedule() function because the argument lists differ.
     */
    internal val updateSchedule: UseCase<Unit> by instance("update_schedule")
    internal val updateSession: UseCase<Updates> by instance("update_session")
    private val getStudentEventList: UseCase<List<StudentEvent>> by instance("get_student_schedule")
    private val getStudentSessionEventList: UseCase<List<StudentSessionEvent>> by instance("get_student_session_event_list")
    private val getLecturerEventList: UseCase<List<LecturerEvent>> by instance("get_lecturer_schedule")
    private val getLecturerSessionEventList: UseCase<List<LecturerSessionEvent>> by instance("get_lecturer_session_event_list")
    /**
     * Bound to the same "get_group_details_by_id" tag as getGroupById below, so both fields
     * resolve the same kind of use case.
     */
    private val getGroupDetailsById: UseCase<Group> by instance("get_group_details_by_id")
    internal val getGroupList: UseCase<List<Group>> by instance("get_group_list")
    /**
     * Shares the "get_lecturer_details_by_id" tag with getLectureById.
     */
    private val getLecturerDetails: UseCase<Lecturer> by instance("get_lecturer_details_by_id")
    private val getGroupById: UseCase<Group> by instance("get_group_details_by_id")
    private val getLectureById: UseCase<Lecturer> by instance("get_lecturer_details_by_id")
    /**
     * Public preferences hold the user's choices (schedule_type, group_id, lecturer_id,
     * current_subgroup, use_new_schedule). Private preferences hold the token expiry and the
     * session_event_list_is_empty flag.
     */
    internal val publicPreferences: Preferences by instance("public")
    internal val privatePreferences: Preferences by instance("private")
    /**
     * Filled only by the flat builders, which append and never clear. loadSchedule clears it first
     * on every reload, so entries are not duplicated.
     */
    override val firstWeekDays = mutableListOf<ScheduleDay>()
    override val secondWeekDays = mutableListOf<ScheduleDay>()
    /**
     * Filled only by the dated builders in new-schedule mode, sorted by date.
     */
    override val scheduleDays = mutableListOf<ScheduleDay>()
    /**
     * Re-read from preferences at the start of each loadSchedule. It decides which builders run
     * and which lists get data.
     */
    override var useNewSchedule: Boolean = false
    /**
     * Starts true. onWeekTogglePressed flips it on each press.
     */
    override var dayViewVisible: Boolean = true

    /**
     * The view is created before any coroutine starts, because loadSchedule and the refresh block
     * call view methods straight away.
     */
    override fun createView(container: ViewGroup): View {
        val createdView = view.createView(container)
        // The refresh runs inside the authorization wrapper. onUnauthorized sends the user to the
        // login screen and passes both preference stores to logOut. onError has an empty body.
        launchWithAuthorizationAttemptErrorHandler(
            Dispatchers.Main,
            block = {
                refreshSchedule()
            },
            isNeedAuthorization = {
                val tokenExpireTime =
                    privatePreferences.getLong("welvador_token_expire_time")
                tokenExpireTime == 0L || System.currentTimeMillis() > tokenExpireTime
            },
            forceAuthorization = {
                awaitWelvadorAuth()
            },
            onUnauthorized = {
                logOut(
                    controllerRegistry.get("login"),
                    publicPreferences,
                    privatePreferences
                )
            },
            onError = { }
        )
        // Shows the cached schedule without waiting for the network refresh above to finish.
        loadSchedule()
        return createdView
    }

    /**
     * Dismisses every dialog this controller can open before the base class tears down the view.
     */
    override fun onDestroyView(view: View) {
        this.view.hideSelectScheduleDialog()
        this.view.hideUpdateScheduleDialog()
        this.view.hideSelectScheduleTermPartDialog()
        super.onDestroyView(view)
    }

    /**
     * Does nothing unless the parent controller is a HomeContract.Controller. The false argument
     * is passed through unchanged.
     */
    override fun onNavigationPressed() {
        (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
    }

    /**
     * Switches between the day and week presentations. Starting from true, the first press sets it
     * to false, and showScheduleScreen is then called again.
     */
    override fun onWeekTogglePressed() {
        dayViewVisible = !dayViewVisible
        view.showScheduleScreen()
    }

    override fun onSelectSchedulePressed() {
        view.showSelectScheduleDialog()
    }

    /**
     * Both branches open an add-schedule screen with is_save_result set to true. They differ only
     * in the registry key, which is student or lecturer.
     */
    override fun onScheduleTypeSelected(type: ScheduleType) {
        view.hideSelectScheduleDialog()
        when (type) {
            ScheduleType.STUDENT -> pushControllerWithAnimation(
                controllerRegistry.get(
                    "add_student_schedule",
                    Bundle().apply {
                        putBoolean("is_save_result", true)
                    }
                )
            )
            ScheduleType.LECTURER -> pushControllerWithAnimation(
                controllerRegistry.get(
                    "add_lecturer_schedule",
                    Bundle().apply {
                        putBoolean("is_save_result", true)
                    }
                )
            )
        }
    }

    override fun onSettingsPressed() {
        pushControllerWithAnimation(controllerRegistry.get("schedule_settings"))
    }

    /**
     * Opens the term-part picker for editing. It only applies to student schedules, and it uses
     * local events only.
     */
    override fun onEditorPressed() {
        val scheduleType = publicPreferences.getString("schedule_type")
        // Checked first because enum valueOf throws IllegalArgumentException on an empty string.
        if (scheduleType.isEmpty()) return
        if (ScheduleType.valueOf(scheduleType) != ScheduleType.STUDENT) return
        launchWithErrorHandler(Dispatchers.Main) {
            val groupId = publicPreferences.getString("group_id")
            // A failed or throwing group lookup ends the coroutine quietly, and no dialog is
            // shown.
            val group = try {
                getGroupDetailsById(
                    Bundle().apply {
                        putString("group_id", groupId)
                    }
                ).await()
            } catch (e: Exception) {
                null
            } ?: return@launchWithErrorHandler
            val scheduleEventList =
                getStudentEventList(
                    Bundle().apply {
                        putParcelable("group", group)
                        putBoolean("local", true)
                    }
                ).await()
            // Groups events by (termNumber, termPart, subGroupNumber). Only the distinct keys
            // reach the dialog, in the map's insertion order, which is the order of first
            // appearance in the event list.
            val termList = mutableMapOf<Triple<Int, TermPart, Int>, MutableList<StudentEvent>>()
            scheduleEventList.forEach { studentEvent ->
                val key = Triple(
                    studentEvent.termNumber,
                    studentEvent.termPart,
                    studentEvent.subGroupNumber
                )
                termList.getOrPut(key) { mutableListOf() }.add(studentEvent)
            }
            view.showSelectScheduleTermPartDialog(group, termList.keys.toMutableList())
        }
    }

    /**
     * Unpacks the chosen triple into the editor's bundle. TermPart is sent as its int value, and
     * group may be null.
     */
    override fun onTermPartSelected(group: Group?, termPart: Triple<Int, TermPart, Int>) {
        launchWithErrorHandler(Dispatchers.Main) {
            pushControllerWithAnimation(
                controllerRegistry.get(
                    "schedule_editor",
                    Bundle().apply {
                        putParcelable("group", group)
                        putInt("term_number", termPart.first)
                        putInt("term_part", termPart.second.value)
                        putInt("subgroup", termPart.third)
                    }
                )
            )
        }
    }

    /**
     * Rebuilds the whole screen from local data. It clears the three day lists and hides the edit
     * button, empty screen and not-found message first, so leftovers from the last load never
     * show. It then branches on the stored schedule type.
     */
    private fun loadSchedule() {
        launchWithErrorHandler(Dispatchers.Main, view.uiResolution) {
            firstWeekDays.clear()
            secondWeekDays.clear()
            scheduleDays.clear()
            view.hideEditButton()
            view.hideEmptyScreen()
            view.hideNotFoundMessage()
            useNewSchedule = publicPreferences.getBoolean("use_new_schedule", false)
            val currentDate = Calendar.getInstance()
            // Both values come from the current time. The flat builders use them to mark today's
            // day, and selectCurrentWeekAndDay uses them to open the matching tab.
            val currentDay = currentDate.getCurrentStudyDay()
            val currentWeek = currentDate.getCurrentStudyWeek()
            // valueOfOrNull maps a missing or unknown type to null, which falls to the else branch
            // and shows the empty screen.
            when (ScheduleType.valueOfOrNull(publicPreferences.getString("schedule_type"))) {
                ScheduleType.STUDENT -> {
                    val currentGroupId = publicPreferences.getString("group_id")
                    val group = try {
                        getGroupDetailsById(
                            Bundle().apply { putString("group_id", currentGroupId) }
                        ).await()
                    } catch (e: Exception) {
                        null
                    }
                    // The stored group can no longer be loaded. The group id and type are deleted
                    // so later loads go straight to the empty screen, and the title is set to "".
                    if (group == null) {
                        publicPreferences.editor().use {
                            delete("group_id")
                            delete("schedule_type")
                        }
                        view.hideScheduleScreen()
                        view.scheduleLoaded("")
                        view.showEmptyScreen()
                        return@launchWithErrorHandler
                    }
                    // Falls back to the subgroup stored as value 0 when none is saved. The
                    // subgroup filters regular events only; session events are fetched for the
                    // whole group.
                    val currentSubGroup =
                        Subgroup.valueOfFromValue(publicPreferences.getInt("current_subgroup", 0))
                    val scheduleEventList =
                        getStudentEventList(
                            Bundle().apply {
                                putParcelable("group", group)
                                putBoolean("local", true)
                                putInt("subgroup", currentSubGroup.value)
                            }
                        ).await()
                    val sessionEventList = getStudentSessionEventList(
                        Bundle().apply {
                            putParcelable("group", group)
                            putBoolean("local", true)
                        }
                    ).await().map { studentSessionEvent ->
                        StudentEvent(studentSessionEvent)
                    }
                    val combineScheduleEventList =
                        scheduleEventList +
                            sessionEventList
                    // Emptiness is judged on regular and session events together. The false
                    // argument marks this as the student variant of the not-found message; the
                    // lecturer branch passes true.
                    if (combineScheduleEventList.isEmpty()) {
                        view.hideScheduleScreen()
                        view.scheduleLoaded(group.name)
                        view.showNotFoundMessage(false)
                    } else {
                        // The dated layout gets session events too. The flat layout below is built
                        // from scheduleEventList alone, so session events are not shown there.
                        if (useNewSchedule) {
                            prepareStudentEventList(combineScheduleEventList)
                            view.showScheduleScreen()
                            view.scheduleLoaded(group.name)
                            // The edit button appears for every study form except "заочная". The
                            // same value also hides the week tab and selects day index 0 instead
                            // of today.
                            if (group.studyForm != "заочная") {
                                view.showEditButton()
                            }
                        } else {
                            prepareFlatStudentEventList(scheduleEventList, currentWeek, currentDay)
                            view.showScheduleScreen()
                            view.scheduleLoaded(group.name)
                            if (group.studyForm != "заочная") {
                                view.showEditButton()
                            }
                            if (group.studyForm == "заочная") {
                                view.hideWeekTab()
                            }
                            // Opens the tab for the current week and day. For study form "заочная"
                            // it opens day 0 instead.
                            view.selectCurrentWeekAndDay(
                                currentWeek,
                                if (group.studyForm == "заочная") 0 else currentDay
                            )
                        }
                    }
                }
                // Follows the student branch with lecturer data. Early returns replace the
                // if/else, and no edit button or week-tab handling applies.
                ScheduleType.LECTURER -> {
                    val currentLecturerId = publicPreferences.getString("lecturer_id")
                    val lecturer = try {
                        getLecturerDetails(
                            Bundle().apply { putString("lecturer_id", currentLecturerId) }
                        ).await()
                    } catch (e: Exception) {
                        null
                    }
                    // Same recovery as for a group: the stale lecturer id and the schedule type
                    // are removed, and the empty screen is shown.
                    if (lecturer == null) {
                        publicPreferences.editor().use {
                            delete("lecturer_id")
                            delete("schedule_type")
                        }
                        view.hideScheduleScreen()
                        view.scheduleLoaded("")
                        view.showEmptyScreen()
                        return@launchWithErrorHandler
                    }
                    val scheduleEventList =
                        getLecturerEventList(
                            Bundle().apply {
                                putParcelable("lecturer", lecturer)
                                putBoolean("local", true)
                            }
                        ).await()
                    val sessionEventList = getLecturerSessionEventList(
                        Bundle().apply {
                            putParcelable("lecturer", lecturer)
                            putBoolean("local", true)
                        }
                    ).await().map { lecturerSessionEvent ->
                        LecturerEvent(lecturerSessionEvent)
                    }
                    val combineScheduleEventList =
                        scheduleEventList +
                            sessionEventList
                    if (combineScheduleEventList.isEmpty()) {
                        view.hideScheduleScreen()
                        view.scheduleLoaded(lecturer.simpleName)
                        view.showNotFoundMessage(true)
                        return@launchWithErrorHandler
                    }
                    if (useNewSchedule) {
                        prepareLecturerEventList(
                            combineScheduleEventList
                        )
                        view.showScheduleScreen()
                        view.scheduleLoaded(lecturer.simpleName)
                        return@launchWithErrorHandler
                    }
                    // As in the student branch, the flat layout uses only regular events, not
                    // session events.
                    prepareFlatLecturerEventList(scheduleEventList, currentWeek, currentDay)
                    view.showScheduleScreen()
                    view.scheduleLoaded(lecturer.simpleName)
                    view.selectCurrentWeekAndDay(currentWeek, currentDay)
                }
                else -> {
                    view.hideScheduleScreen()
                    view.scheduleLoaded("")
                    view.showEmptyScreen()
                }
            }
        }
    }

    /**
     * Builds scheduleDays for the dated layout. A one-off event (eventDate set) lands on its own
     * date. A repeating event is copied onto every date from shiftStartDate to endDate. Within a
     * date, events sharing the same formatted start time and subject merge into one item.
     */
    private fun prepareStudentEventList(scheduleEventList: List<StudentEvent>) {
        val days = scheduleEventList
            .fold(
                mutableMapOf<Calendar, MutableMap<Pair<String, String>, MutableList<StudentEvent>>>()
            ) { acc, studentEvent ->
                studentEvent.apply {
                    if (eventDate != null) {
                        // Calendar equality compares the instant and calendar settings, so one-off
                        // events merge into a day only when their eventDate millis are identical.
                        val date = Calendar.getInstance().apply {
                            time = Date(eventDate)
                        }
                        acc.getOrPut(date) { mutableMapOf() }
                            .getOrPut(Pair(timeStart.toRightTimeString(), subjectName)) {
                                mutableListOf()
                            }.add(this)
                    } else {
                        // Repeat the event every interval days from its shifted start up to its end date
                        var startDate = shiftStartDate
                        val endDate = Calendar.getInstance().apply {
                            time = Date(studentEvent.endDate)
                        }
                        // Ends only when interval is positive. Both ends are inclusive: start
                        // on day 0, interval 7 and end on day 21 give four entries, on days 0, 7,
                        // 14 and 21.
                        while (startDate <= endDate) {
                            // The key is a clone because startDate is replaced on each step, and
                            // each map key must keep its own date.
                            acc.getOrPut(startDate.clone() as Calendar) { mutableMapOf() }
                                .getOrPut(Pair(timeStart.toRightTimeString(), subjectName)) {
                                    mutableListOf()
                                }.add(this)
                            startDate = (startDate.clone() as Calendar).apply {
                                add(Calendar.DATE, interval)
                            }
                        }
                    }
                }
                acc
            }
            .map {
                // Each date becomes one Student day. Each inner group becomes one item whose
                // display fields come from the group's first event, while schedule carries every
                // event in it. For example, two "Math" events at the same start time on one date
                // give one item with two schedule entries.
                ScheduleDay.Student(
                    date = it.key,
                    items = it.value.map { timeStartEvents ->
                        val studentEvent = timeStartEvents.value.first()
                        ScheduleStudentDayItem(
                            subjectName = studentEvent.subjectName,
                            eventDate = studentEvent.eventDate,
                            timeStart = studentEvent.timeStart.toRightTimeString(),
                            timeEnd = studentEvent.timeEnd.toRightTimeString(),
                            weekNumber = studentEvent.weekNumber,
                            weekDay = studentEvent.weekDay,
                            pairNumber = studentEvent.pairNumber,
                            eventType = studentEvent.eventType,
                            schedule = ArrayList(timeStartEvents.value)
                        )
                    }.sortedBy { scheduleStudentDayItem -> scheduleStudentDayItem.timeStart },
                    isFlat = false.toParcelable()
                )
            }
        // The map has no date order, so days are sorted by timeInMillis before being appended.
        scheduleDays.addAll(days.sortedBy { scheduleDay -> (scheduleDay.date as Calendar).timeInMillis })
    }

    /**
     * Lecturer counterpart of prepareStudentEventList. Events are grouped by date only, with no
     * merging by time or subject, and each day's events are sorted by timeStart.
     */
    private fun prepareLecturerEventList(scheduleEventList: List<LecturerEvent>) {
        val days = scheduleEventList
            .fold(
                mutableMapOf<Calendar, MutableList<LecturerEvent>>()
            ) { acc, lecturerEvent ->
                lecturerEvent.apply {
                    if (eventDate != null) {
                        val date = Calendar.getInstance().apply {
                            time = Date(eventDate)
                        }
                        acc.getOrPut(date) { mutableListOf() }
                            .add(this)
                    } else {
                        // Repeat the event every interval days from its shifted start up to its end date
                        var startDate = shiftStartDate
                        val endDate = Calendar.getInstance().apply {
                            time = Date(lecturerEvent.endDate)
                        }
                        // Ends only when interval is positive. Both ends are inclusive: start
                        // on day 0, interval 7 and end on day 21 give four entries, on days 0, 7,
                        // 14 and 21.
                        while (startDate <= endDate) {
                            acc.getOrPut(startDate.clone() as Calendar) { mutableListOf() }
                                .add(this)
                            startDate = (startDate.clone() as Calendar).apply {
                                add(Calendar.DATE, interval)
                            }
                        }
                    }
                }
                acc
            }
            .map {
                ScheduleDay.Lecturer(
                    date = it.key,
                    schedule = it.value.sortedBy { lecturerEvent -> lecturerEvent.timeStart },
                    isFlat = false.toParcelable()
                )
            }
        scheduleDays.addAll(days.sortedBy { scheduleDay -> (scheduleDay.date as Calendar).timeInMillis })
    }

    /**
     * Builds the two-week flat layout, keyed by weekday number. One-off events go into both weeks.
     * Repeating events go in only if they are active at the cutoff below, and they go into the
     * week or weeks that weekNumber names.
     */
    private fun prepareFlatStudentEventList(
        scheduleEventList: List<StudentEvent>,
        currentWeek: WeekNumber,
        currentDay: Int
    ) {
        // Inner key is (formatted start time, eventDate, subject). Including eventDate keeps a
        // one-off event separate from a repeating one with the same time and subject, because the
        // repeating one has a null eventDate.
        val firstWeekDaysEvents = mutableMapOf<Int, MutableMap<Triple<String, Long?, String>, MutableList<StudentEvent>>>()
        val secondWeekDaysEvents = mutableMapOf<Int, MutableMap<Triple<String, Long?, String>, MutableList<StudentEvent>>>()
        val currentDate = Calendar.getInstance()
        // Start of the next day in GMT; only events active at that moment are shown
        val utcCurrentDate = (currentDate.clone() as Calendar).apply {
            // The day is advanced and the time cleared in the local zone. The zone is set to GMT
            // before timeInMillis is read.
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            clear(Calendar.MINUTE)
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
            timeZone = TimeZone.getTimeZone("GMT-00:00")
        }.timeInMillis
        scheduleEventList.forEach { studentEvent ->
            if (studentEvent.eventDate != null) {
                // A one-off event is added to both weeks no matter what its weekNumber is.
                firstWeekDaysEvents.getOrPut(studentEvent.weekDay) { mutableMapOf() }
                    .getOrPut(Triple(studentEvent.timeStart.toRightTimeString(), studentEvent.eventDate, studentEvent.subjectName)) {
                        mutableListOf()
                    }
                    .add(studentEvent)
                secondWeekDaysEvents.getOrPut(studentEvent.weekDay) { mutableMapOf() }
                    .getOrPut(Triple(studentEvent.timeStart.toRightTimeString(), studentEvent.eventDate, studentEvent.subjectName)) {
                        mutableListOf()
                    }
                    .add(studentEvent)
            } else {
                // Both bounds are inclusive. An event whose startDate or endDate equals the cutoff
                // millis exactly is still shown.
                if (studentEvent.startDate <= utcCurrentDate &&
                    studentEvent.endDate >= utcCurrentDate
                ) {
                    when (studentEvent.weekNumber) {
                        WeekNumber.BOTH -> {
                            firstWeekDaysEvents.getOrPut(studentEvent.weekDay) { mutableMapOf() }
                                .getOrPut(Triple(studentEvent.timeStart.toRightTimeString(), studentEvent.eventDate, studentEvent.subjectName)) {
                                    mutableListOf()
                                }
                                .add(studentEvent)
                            secondWeekDaysEvents.getOrPut(studentEvent.weekDay) { mutableMapOf() }
                                .getOrPut(Triple(studentEvent.timeStart.toRightTimeString(), studentEvent.eventDate, studentEvent.subjectName)) {
                                    mutableListOf()
                                }
                                .add(studentEvent)
                        }
                        WeekNumber.FIRST -> {
                            firstWeekDaysEvents.getOrPut(studentEvent.weekDay) { mutableMapOf() }
                                .getOrPut(Triple(studentEvent.timeStart.toRightTimeString(), studentEvent.eventDate, studentEvent.subjectName)) {
                                    mutableListOf()
                                }
                                .add(studentEvent)
                        }
                        WeekNumber.SECOND -> {
                            secondWeekDaysEvents.getOrPut(studentEvent.weekDay) { mutableMapOf() }
                                .getOrPut(Triple(studentEvent.timeStart.toRightTimeString(), studentEvent.eventDate, studentEvent.subjectName)) {
                                    mutableListOf()
                                }
                                .add(studentEvent)
                        }
                    }
                }
            }
        }
        // The first-week map becomes Student days. Each merged group becomes an item built from
        // its first event, with all grouped events in schedule.
        firstWeekDaysEvents.forEach {
            firstWeekDays += ScheduleDay.Student(
                day = it.key,
                items = it.value
                    .map { timeStartEvents ->
                        val studentEvent = timeStartEvents.value.first()
                        ScheduleStudentDayItem(
                            subjectName = studentEvent.subjectName,
                            eventDate = studentEvent.eventDate,
                            timeStart = studentEvent.timeStart.toRightTimeString(),
                            timeEnd = studentEvent.timeEnd.toRightTimeString(),
                            weekNumber = studentEvent.weekNumber,
                            weekDay = studentEvent.weekDay,
                            pairNumber = studentEvent.pairNumber,
                            eventType = studentEvent.eventType,
                            schedule = ArrayList(timeStartEvents.value)
                        )
                    }.sortedWith(compareBy({ it.timeStart }, { it.subjectName }))
                ,
                isToday = (currentWeek == WeekNumber.FIRST && it.key == currentDay).toParcelable(),
                isFlat = true.toParcelable()
            )
        }
        // Mirrors the first-week block, except that today is marked only when the current week is
        // SECOND.
        secondWeekDaysEvents.forEach {
            secondWeekDays += ScheduleDay.Student(
                day = it.key,
                items = it.value
                    .map { entry ->
                        val studentEvent = entry.value.first()
                        ScheduleStudentDayItem(
                            subjectName = studentEvent.subjectName,
                            eventDate = studentEvent.eventDate,
                            timeStart = studentEvent.timeStart.toRightTimeString(),
                            timeEnd = studentEvent.timeEnd.toRightTimeString(),
                            weekNumber = studentEvent.weekNumber,
                            weekDay = studentEvent.weekDay,
                            pairNumber = studentEvent.pairNumber,
                            eventType = studentEvent.eventType,
                            schedule = ArrayList(entry.value)
                        )
                    }.sortedWith(compareBy({ it.timeStart }, { it.subjectName }))
                ,
                isToday = (currentWeek == WeekNumber.SECOND && it.key == currentDay).toParcelable(),
                isFlat = true.toParcelable()
            )
        }
        // Days were appended in map order. Sorting by day number puts weekdays in ascending order.
        if (firstWeekDays.size > 1) {
            firstWeekDays.sortBy { scheduleDay -> scheduleDay.day }
        }
        if (secondWeekDays.size > 1) {
            secondWeekDays.sortBy { scheduleDay -> scheduleDay.day }
        }
    }

    /**
     * Lecturer counterpart of prepareFlatStudentEventList. Events are grouped per weekday without
     * merging, and the same cutoff and week rules apply.
     */
    private fun prepareFlatLecturerEventList(
        scheduleEventList: List<LecturerEvent>,
        currentWeek: WeekNumber,
        currentDay: Int
    ) {
        val firstWeekDaysEvents = mutableMapOf<Int, MutableList<LecturerEvent>>()
        val secondWeekDaysEvents = mutableMapOf<Int, MutableList<LecturerEvent>>()
        val currentDate = Calendar.getInstance()
        // Start of the next day in GMT; only events active at that moment are shown
        val utcCurrentDate = (currentDate.clone() as Calendar).apply {
            add(Calendar.DATE, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            clear(Calendar.MINUTE)
            clear(Calendar.SECOND)
            clear(Calendar.MILLISECOND)
            timeZone = TimeZone.getTimeZone("GMT-00:00")
        }.timeInMillis
        scheduleEventList.forEach { lecturerEvent ->
            if (lecturerEvent.eventDate != null) {
                // As in the student version, a one-off lecturer event appears in both weeks under
                // its weekday.
                firstWeekDaysEvents.getOrPut(lecturerEvent.weekDay) { mutableListOf() }
                    .add(lecturerEvent)
                secondWeekDaysEvents.getOrPut(lecturerEvent.weekDay) { mutableListOf() }
                    .add(lecturerEvent)
            } else {
                // Inclusive range test against the cutoff. Events ending before it or starting
                // after it are left out of both weeks.
                if (lecturerEvent.startDate <= utcCurrentDate &&
                    lecturerEvent.endDate >= utcCurrentDate
                ) {
                    when (lecturerEvent.weekNumber) {
                        WeekNumber.BOTH -> {
                            firstWeekDaysEvents.getOrPut(lecturerEvent.weekDay) { mutableListOf() }
                                .add(lecturerEvent)
                            secondWeekDaysEvents.getOrPut(lecturerEvent.weekDay) { mutableListOf() }
                                .add(lecturerEvent)
                        }
                        WeekNumber.FIRST -> {
                            firstWeekDaysEvents.getOrPut(lecturerEvent.weekDay) { mutableListOf() }
                                .add(lecturerEvent)
                        }
                        WeekNumber.SECOND -> {
                            secondWeekDaysEvents.getOrPut(lecturerEvent.weekDay) { mutableListOf() }
                                .add(lecturerEvent)
                        }
                    }
                }
            }
        }
        // Each weekday's events are sorted by timeStart and then by subject. The day is marked
        // today only for the FIRST week at currentDay.
        firstWeekDaysEvents.forEach {
            firstWeekDays += ScheduleDay.Lecturer(
                day = it.key,
                schedule = it.value.sortedWith(compareBy({ it.timeStart }, { it.subjectName })),
                isToday = (currentWeek == WeekNumber.FIRST && it.key == currentDay).toParcelable(),
                isFlat = true.toParcelable()
            )
        }
        // Same as above for the second week, with today tied to WeekNumber.SECOND.
        secondWeekDaysEvents.forEach {
            secondWeekDays += ScheduleDay.Lecturer(
                day = it.key,
                schedule = it.value.sortedWith(compareBy({ it.timeStart }, { it.subjectName })),
                isToday = (currentWeek == WeekNumber.SECOND && it.key == currentDay).toParcelable(),
                isFlat = true.toParcelable()
            )
        }
        // Sorts the lecturer days into ascending weekday order.
        if (firstWeekDays.size > 1) {
            firstWeekDays.sortBy { scheduleDay -> scheduleDay.day }
        }
        if (secondWeekDays.size > 1) {
            secondWeekDays.sortBy { scheduleDay -> scheduleDay.day }
        }
    }

    /**
     * Applies the pending scheduleUpdates. It then reports their items, refreshes home-screen
     * widgets if an activity is attached, and reloads the screen from local data.
     */
    override fun onUpdateSchedulePositivePressed() {
        view.hideUpdateScheduleDialog()
        launchWithErrorHandler(Dispatchers.Main) {
            updateSchedule(
                Bundle().apply {
                    putParcelable("updates_data", scheduleUpdates)
                }
            ).await()
            view.scheduleUpdated(scheduleUpdates.itemsString)
            activity?.updateScheduleWidgets()
            loadSchedule()
        }
    }

    /**
     * Stores the negation of the checkbox under do_not_show_again_update_dialog, so a ticked box
     * writes false.
     */
    override fun onUpdateScheduleNegativePressed(isDoNotShowAgain: Boolean) {
        view.hideUpdateScheduleDialog()
        publicPreferences.editor().putBoolean("do_not_show_again_update_dialog", !isDoNotShowAgain).apply()
    }

    /**
     * Falls back to STUDENT when no type is stored. For a student group whose isModified value is
     * true, it asks for confirmation first; every other case updates straight away.
     */
    override fun onScheduleUpdate() {
        val scheduleType =
            ScheduleType.valueOf(
                publicPreferences.getString("schedule_type", ScheduleType.STUDENT.name)
            )
        val groupId = publicPreferences.getString("group_id")
        launchWithErrorHandler(Dispatchers.Main, view.uiResolution) {
            // Only student schedules look up the group. For lecturers, group stays null and the
            // update runs without a dialog.
            val group = if (scheduleType != ScheduleType.STUDENT) null else getGroupById(
                Bundle().apply {
                    putString("group_id", groupId)
                }
            ).await()
            if (scheduleType == ScheduleType.STUDENT && group?.isModified?.value == true) {
                view.showConfirmUpdateDialog()
            } else {
                updateSchedule()
            }
        }
    }

    /**
     * Reached after the user accepts the confirmation dialog shown by onScheduleUpdate.
     */
    override fun onConfirmScheduleUpdate() {
        updateSchedule()
    }

    /**
     * Refreshes the current schedule from the server. It records the schedule hash, runs the
     * schedule and session update use cases, then reloads the entity. A hash change marks the
     * schedule as modified. It also updates the session menu item, toasts, shortcuts and widgets,
     * and finally reloads the screen.
     */
    private fun updateSchedule() {
        val scheduleType =
            ScheduleType.valueOf(
                publicPreferences.getString("schedule_type", ScheduleType.STUDENT.name)
            )
        // Both lateinit values are assigned in each branch of the when below before any later
        // read. If a branch throws first, the reads are never reached.
        lateinit var scheduleItemName: String
        lateinit var sessionUpdates: Updates
        var isModified = false
        launchWithAuthorizationAttemptErrorHandler(
            Dispatchers.Main,
            view.uiResolution,
            block = {
                when (scheduleType) {
                    ScheduleType.STUDENT -> {
                        val groupId = publicPreferences.getString("group_id")
                        val group = getGroupById(
                            Bundle().apply {
                                putString("group_id", groupId)
                            }
                        ).await()
                        // Captured before the update so it can be compared with the value after
                        // it. Only a changed hash counts as modified.
                        val groupHashSum = group.scheduleHash
                        // Calls the use case with this bundle. The lists for the other entity type
                        // are passed as empty lists.
                        updateSchedule(
                            Bundle().apply {
                                putParcelableArrayList(
                                    "groups_need_to_updated",
                                    arrayListOf(group)
                                )
                                putParcelableArrayList(
                                    "lecturers_need_to_updated",
                                    arrayListOf<Lecturer>()
                                )
                            }
                        ).await()
                        sessionUpdates = updateSession(
                            Bundle().apply {
                                putParcelableArrayList(
                                    "groups_need_to_updated",
                                    arrayListOf(group)
                                )
                                putParcelableArrayList(
                                    "lecturers_need_to_updated",
                                    arrayListOf<Lecturer>()
                                )
                            }
                        ).await()
                        // The group is loaded again after both updates so that its stored hash
                        // reflects the new data.
                        val updatedGroupHashSum = getGroupById(
                            Bundle().apply {
                                putString("group_id", groupId)
                            }
                        ).await().scheduleHash
                        if (groupHashSum != updatedGroupHashSum) {
                            isModified = true
                        }
                        scheduleItemName = group.name
                    }
                    ScheduleType.LECTURER -> {
                        val cacheLectureId = publicPreferences.getString("lecturer_id")
                        val lecture = getLectureById(
                            Bundle().apply {
                                putString("lecturer_id", cacheLectureId)
                            }
                        ).await()
                        // Lecturer version of the hash check, with the same before/after
                        // comparison.
                        val lectureHashSum = lecture.scheduleHash
                        updateSchedule(
                            Bundle().apply {
                                putParcelableArrayList(
                                    "lecturers_need_to_updated",
                                    arrayListOf(lecture)
                                )
                                putParcelableArrayList(
                                    "groups_need_to_updated",
                                    arrayListOf<Group>()
                                )
                            }
                        ).await()
                        sessionUpdates = updateSession(
                            Bundle().apply {
                                putParcelableArrayList(
                                    "lecturers_need_to_updated",
                                    arrayListOf(lecture)
                                )
                                putParcelableArrayList(
                                    "groups_need_to_updated",
                                    arrayListOf<Group>()
                                )
                            }
                        ).await()
                        val updatedLectureHashSum = getLectureById(
                            Bundle().apply {
                                putString("lecturer_id", cacheLectureId)
                            }
                        ).await().scheduleHash
                        if (lectureHashSum != updatedLectureHashSum) {
                            isModified = true
                        }
                        // simpleName is the label used for lecturers throughout this screen and
                        // its shortcuts.
                        scheduleItemName = lecture.simpleName
                    }
                }
                val isSessionEventListEmpty =
                    privatePreferences.getBoolean("session_event_list_is_empty")
                setMenuItemEnabled(
                    R.id.home_drawer_session,
                    !isSessionEventListEmpty
                )
                if (isModified) {
                    view.scheduleUpdated(scheduleItemName)
                } else {
                    view.scheduleNotUpdated(scheduleItemName)
                }
                if (sessionUpdates.isNotEmpty) {
                    delay(1000)
                    view.sessionUpdated(scheduleItemName)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    val activity = activity
                    if (activity != null) {
                        val shortcutManager =
                            activity.getSystemService(ShortcutManager::class.java)
                        // Add a shortcut for the current schedule if missing, otherwise refresh it
                        when (scheduleType) {
                            ScheduleType.STUDENT -> {
                                val groupId = publicPreferences.getString("group_id")
                                // Fetched again so the shortcut gets the group's current name and
                                // data after the update.
                                val group = getGroupById(
                                    Bundle().apply {
                                        putString("group_id", groupId)
                                    }
                                ).await()
                                // The shortcut id is the group id, and the long label fills the
                                // group name into a string resource.
                                val shortcut = ShortcutInfo.Builder(activity, group.id)
                                    .setShortLabel(group.name)
                                    .setLongLabel(
                                        activity.getString(R.string.shortcut_group_schedule).format(group.name)
                                    )
                                if (shortcutManager.dynamicShortcuts.none { it.id == group.id }) {
                                    shortcutManager.addDynamicShortcutToStack(
                                        shortcut
                                            .setScheduleIcon(activity, group)
                                            .setScheduleIntent(activity, group)
                                    )
                                } else {
                                    // An existing shortcut is rebuilt with rank 0, which moves it
                                    // to the top of the dynamic shortcuts.
                                    shortcutManager.updateShortcuts(
                                        listOf(
                                            shortcut
                                                .setScheduleIcon(activity, group)
                                                .setScheduleIntent(activity, group)
                                                .setRank(0)
                                                .build()
                                        )
                                    )
                                }
                            }
                            ScheduleType.LECTURER -> {
                                val lecturerId = publicPreferences.getString("lecturer_id")
                                // Lecturer shortcut built the same way, with the lecturer id as
                                // the shortcut id and simpleName as the label.
                                val lecturer = getLectureById(
                                    Bundle().apply {
                                        putString("lecturer_id", lecturerId)
                                    }
                                ).await()
                                val shortcut = ShortcutInfo.Builder(activity, lecturer.id)
                                    .setShortLabel(lecturer.simpleName)
                                    .setLongLabel(
                                        activity.getString(R.string.shortcut_lecturer_schedule)
                                            .format(lecturer.simpleName)
                                    )
                                // The shortcut is added when no dynamic shortcut has this
                                // lecturer's id yet; otherwise the existing one is updated in
                                // place with rank 0.
                                if (shortcutManager.dynamicShortcuts.none { it.id == lecturer.id }) {
                                    shortcutManager.addDynamicShortcutToStack(
                                        shortcut
                                            .setScheduleIcon(activity, lecturer)
                                            .setScheduleIntent(activity, lecturer)
                                    )
                                } else {
                                    shortcutManager.updateShortcuts(
                                        listOf(
                                            shortcut
                                                .setScheduleIcon(activity, lecturer)
                                                .setScheduleIntent(activity, lecturer)
                                                .setRank(0)
                                                .build()
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                activity?.updateScheduleWidgets()
                loadSchedule()
            },
            isNeedAuthorization = {
                val tokenExpireTime =
                    privatePreferences.getLong("welvador_token_expire_time")
                tokenExpireTime == 0L || System.currentTimeMillis() > tokenExpireTime
            },
            forceAuthorization = {
                welvadorAuth().await()
            },
            onUnauthorized = {
                logOut(
                    controllerRegistry.get("login"),
                    publicPreferences,
                    privatePreferences
                )
            },
            onError = { }
        )
    }
}
