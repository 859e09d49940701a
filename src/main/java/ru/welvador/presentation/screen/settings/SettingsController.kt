/*
 * Backs the settings screen: it fills the view from stored preferences, writes each toggle back,
 * and exports the saved student or lecturer schedule into a device calendar through
 * CalendarContract. It also attaches a photo to a pension record and uploads it, signs the user
 * out, and lets an administrator switch the connection string. The inserted calendar event ids are
 * stored under the exported_calendar key, and both the delete path and createView read them back
 * from there. contentResolver stays null until createView runs, and every calendar query, insert
 * and delete goes through it with ?., so before that point those calls do nothing.
 * currentPhotoPath is set by the camera or gallery flow and consumed by sendDocument, so a photo
 * must be picked before sending if a document is wanted.
 */
package ru.welvador.presentation.screen.settings

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.CalendarContract
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bluelinelabs.conductor.RouterTransaction
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import ru.welvador.R
import ru.welvador.device.compressImage
import ru.welvador.device.getPath
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Document
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.Pension
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.ScheduleType.LECTURER
import ru.welvador.domain.model.ScheduleType.STUDENT
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.Subgroup
import ru.welvador.domain.model.lecturerFullName
import ru.welvador.domain.model.shiftStartDate
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.screen.settings.viewmodel.CalendarAccount
import ru.welvador.presentation.screen.settings.viewmodel.CalendarEvent
import ru.welvador.presentation.screen.settings.viewmodel.ExportedCalendar
import ru.welvador.presentation.screen.settings.viewmodel.UserCalendar

/**
 * Controller for the settings screen; every UI change goes through contractView, and each
 * coroutine here runs on Dispatchers.Main through the launch helpers, which receive the view's
 * uiResolution where one is passed.
 */
class SettingsController(
    bundle: Bundle
) : BaseController(bundle), SettingsContract.Controller {

    /**
     * The view is bound with this controller as its argument, so each controller instance gets a
     * view built for it; the delegate resolves it lazily on first access.
     */
    val contractView by with(this).instance<SettingsContract.View>()
    private val controllerRegistry by injector.instance<ControllerRegistry>()

    /**
     * Each use case is resolved lazily by its tag; invoke() optionally takes a Bundle of
     * arguments, and the result is read with await() inside the coroutine blocks below.
     */
    private val welvadorAuth by injector.instance<UseCase<Unit>>(tag = "auth")
    private val getStudentEventList by injector.instance<UseCase<List<StudentEvent>>>(tag = "get_student_schedule")
    private val getLecturerEventList by injector.instance<UseCase<List<LecturerEvent>>>(tag = "get_lecturer_schedule")
    private val getStudentSessionEventList by injector.instance<UseCase<List<StudentSessionEvent>>>(tag = "get_student_session_event_list")
    private val getLecturerSessionEventList by injector.instance<UseCase<List<LecturerSessionEvent>>>(tag = "get_lecturer_session_event_list")
    private val getGroupDetailsById by injector.instance<UseCase<Group>>(tag = "get_group_details_by_id")
    private val getLecturerDetails by injector.instance<UseCase<Lecturer>>(tag = "get_lecturer_details_by_id")
    private val getPension by injector.instance<UseCase<Pension>>(tag = "get_pension")
    private val savePension by injector.instance<UseCase<Boolean>>(tag = "save_pension")
    private val unregisterFCMToken by injector.instance<UseCase<Boolean>>(tag = "unregister_fcm_token")
    /**
     * Public preferences hold UI and schedule choices plus the export record; private preferences
     * hold the admin flag, token expiry, connection strings and the push-registration flag.
     */
    private val publicPreferences by injector.instance<Preferences>(tag = "public")
    private val privatePreferences by injector.instance<Preferences>(tag = "private")

    /**
     * Captured from the activity in createView; if no activity is attached at that moment it stays
     * null and the calendar features find no calendars and insert nothing.
     */
    private var contentResolver: ContentResolver? = null

    /**
     * The visible flags are computed once: follow-system is offered only on API 29 and up, battery
     * saver only on API 28 and below, so exactly one of the two appears next to light and dark.
     */
    override val themes: List<Theme> = listOf(
        Theme(R.string.settings_light_theme, AppCompatDelegate.MODE_NIGHT_NO, true),
        Theme(R.string.settings_dark_theme, AppCompatDelegate.MODE_NIGHT_YES, true),
        Theme(R.string.settings_default_theme, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q),
        Theme(R.string.settings_battery_saver_theme, AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
    )

    override val view: SettingsContract.View
        get() = contractView

    /**
     * Builds the view first, then pushes the stored settings into it, so the switches start out in
     * their saved state.
     */
    override fun createView(container: ViewGroup): View = contractView.createView(container).also {
        contentResolver = activity?.contentResolver

        // Only the presence of an export record matters here; it decides whether the
        // delete-calendar option starts out visible.
        val exportedCalendar = publicPreferences.getObject("exported_calendar", ExportedCalendar::class)
        // The same key is written by onCheckUpdatesChanged, so the switch round-trips; it defaults
        // to true when the key was never written.
        val showUpdateSettings = publicPreferences.getBoolean("do_not_show_again_update_dialog", true)
        val useNewSchedule = publicPreferences.getBoolean("use_new_schedule", false)
        val isStudent = publicPreferences.getBoolean("is_student_key", false)
        contractView.settingsLoaded(showUpdateSettings, useNewSchedule, isStudent, exportedCalendar != null)

        // The admin layout is shown only when the private admin flag is set; the temp connection
        // string falls back to a built-in default when none has been saved.
        val isAdministrator = privatePreferences.getBoolean("is_admin", false)
        if (isAdministrator) {
            contractView.showAdminSettingsLayout(
                inputLogin = privatePreferences.getString("welvador_username"),
                tempConnectionString = privatePreferences.getString("temp_connection_string", "http://172.31.58.20:45455"),
                useTempConnectionStringIsChecked = privatePreferences.getBoolean("use_temp_connection_string", false)
            )
        }
    }

    /**
     * Forwards only when the parent is the home controller; under any other parent the press is
     * ignored.
     */
    override fun onNavigationPressed() {
        (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
    }

    /**
     * The spinner is shown before launching and hidden on both the success path and the error
     * path, so a failed fetch never leaves it spinning.
     */
    override fun loadDocuments() {
        contractView.showLoading()

        launchWithErrorHandler(
            context = Dispatchers.Main,
            resolution = contractView.uiResolution,
            onError = { contractView.hideLoading() }
        ) {
            // Suspends until the pension record arrives, then hands it to the view as it is.
            val pension = getPension.invoke().await()
            contractView.documentsLoaded(pension)
            contractView.hideLoading()
        }
    }

    /**
     * Dismisses the three dialogs before super tears the view down, so none of them stays attached
     * to a view that no longer exists.
     */
    override fun onDestroyView(view: View) {
        contractView.hideSwitchThemeDialog()
        contractView.hideExportCalendarDialog()
        contractView.hideDeleteCalendarDialog()
        super.onDestroyView(view)
    }

    /**
     * Applies the night mode immediately and persists the same MODE_NIGHT_* value that the themes
     * list carries.
     */
    override fun onDefaultNightModeChanged(theme: Int) {
        AppCompatDelegate.setDefaultNightMode(theme)
        publicPreferences.editor().putInt("default_night_mode", theme).apply()
    }

    override fun onCheckUpdatesChanged(isChecked: Boolean) {
        publicPreferences.editor().putBoolean("do_not_show_again_update_dialog", isChecked).apply()
    }

    /**
     * Read back in createView as the initial state of the new-schedule switch; the default there
     * is false.
     */
    override fun onUseNewScheduleChanged(isChecked: Boolean) {
        publicPreferences.editor().putBoolean("use_new_schedule", isChecked).apply()
    }

    /**
     * Opens the about screen, looked up in the registry by key.
     */
    override fun onAboutPressed() {
        pushControllerWithAnimation(controllerRegistry["about"])
    }

    /**
     * Export needs both read and write calendar access; when either is missing, both are requested
     * together under REQUEST_CALENDAR and onRequestPermissionsResult resumes the flow. Without an
     * activity the press does nothing.
     */
    override fun onExportCalendarPressed() {
        activity?.let { activity ->
            val readCalendarPermission = Manifest.permission.READ_CALENDAR
            val writeCalendarPermission = Manifest.permission.WRITE_CALENDAR
            val hasReadPermission = ContextCompat.checkSelfPermission(activity, readCalendarPermission) == PackageManager.PERMISSION_GRANTED
            val hasWritePermission = ContextCompat.checkSelfPermission(activity, writeCalendarPermission) == PackageManager.PERMISSION_GRANTED
            if (hasReadPermission && hasWritePermission) {
                showExportCalendarDialog()
            } else {
                requestPermissions(
                    arrayOf(readCalendarPermission, writeCalendarPermission),
                    REQUEST_CALENDAR
                )
            }
        }
    }

    /**
     * The delete dialog receives the stored export record, so it can name what will be removed;
     * with no record the press does nothing.
     */
    override fun onDeleteCalendarPressed() {
        publicPreferences.getObject("exported_calendar", ExportedCalendar::class)
            ?.let {
                contractView.showDeleteCalendarDialog(it)
            }
    }

    override fun onSignOutPressed() {
        // The push token is unregistered while the credentials still stand; sign-out follows either way
        val signOut = { logOut(controllerRegistry["login"], publicPreferences = publicPreferences, privatePreferences = privatePreferences) }
        launchWithErrorHandler(Dispatchers.Main, onError = { signOut() }) {
            // The registered flag is cleared only when the unregister call reports true; any other
            // outcome leaves it as it was.
            if (unregisterFCMToken().await()) privatePreferences.editor().putBoolean("push_token_key_is_registered", false).apply()
            signOut()
        }
    }

    /**
     * Resumes whichever flow asked for permissions. A denial simply ends it, with no message
     * shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == REQUEST_CALENDAR) {
            // The calendar request asked for read then write, so both result slots must be granted
            // in that order before the export dialog opens.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showExportCalendarDialog()
            }
        }
        if(requestCode == REQUEST_EXTERNAL_STORAGE) {
            // A granted storage permission goes straight to the camera/gallery chooser.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPickImageDialog()
            }
        }
    }

    override fun exportEventsToCalendar(calendar: UserCalendar, account: CalendarAccount, deleteOldEvents: Boolean) {
        // Re-authenticates before the block when the stored token expiry is 0 (never set) or
        // already past. An auth failure logs the user out. Other errors go to the empty
        // onError, so the user sees no message from this method.
        launchWithAuthorizationAttemptErrorHandler(
            context = Dispatchers.Main,
            resolution = contractView.uiResolution,
            onUnauthorized = {
                logOut(
                    controllerRegistry["login"],
                    publicPreferences = publicPreferences,
                    privatePreferences = privatePreferences
                )
            },
            onError = { },
            isNeedAuthorization = { (privatePreferences.getLong("welvador_token_expire_time").let { it == 0L || System.currentTimeMillis() > it }) },
            forceAuthorization = {
                welvadorAuth.invoke().await()
            },
            block = {

                if(deleteOldEvents) {
                    // Each id from the previous export is deleted from the Events table; ids that
                    // no longer exist just delete zero rows.
                    publicPreferences.getObject("exported_calendar", ExportedCalendar::class)?.let { oldCalendar ->
                        oldCalendar.eventIds.forEach {
                            contentResolver?.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, it), null, null)
                        }
                    }

                    // The old record is removed before the new schedule is fetched, so if the
                    // fetch below fails the old events are gone and no record remains. When
                    // deleteOldEvents is false the old record is instead overwritten by the save
                    // below, and only the new ids are kept. A missing schedule type ends the block
                    // silently, with no message.
                    publicPreferences.editor().use { delete("exported_calendar") }
                }

                val scheduleType = ScheduleType.valueOfOrNull(publicPreferences.getString("schedule_type"))

                scheduleType ?: return@launchWithAuthorizationAttemptErrorHandler

                when(scheduleType) {
                    // Student path: group details by the stored group id, then regular events for
                    // the stored subgroup and the session events, both read with local set to
                    // true; all of them go to the chosen calendar.
                    STUDENT -> {
                        val groupId = publicPreferences.getString("group_id")

                        val group = getGroupDetailsById.invoke(
                            Bundle().apply {
                                putString("group_id", groupId)
                            }
                        ).await()

                        // The stored subgroup int, which defaults to 0, is mapped through Subgroup
                        // and its value is passed on to the event query.
                        val subgroup = publicPreferences.getInt("current_subgroup", 0).let { subgroupInt -> Subgroup.valueOfFromValue(subgroupInt) }

                        val studentEvents = getStudentEventList.invoke(
                            Bundle().apply {
                                putParcelable("group", group)
                                putBoolean("local", true)
                                putInt("subgroup", subgroup.value)
                            }
                        ).await()

                        val studentSessionEvents = getStudentSessionEventList.invoke(
                            Bundle().apply {
                                putParcelable("group", group)
                                putBoolean("local", true)
                            }
                        ).await()
                        // The returned ids cover only rows the provider actually inserted, so the
                        // record never lists ids that do not exist.
                        val exportedEventIds = exportStudentEvents(calendar.id, studentEvents, studentSessionEvents)

                        val exportCalendar = ExportedCalendar(
                            userCalendar = calendar,
                            account = account,
                            type = scheduleType,
                            scheduleId = groupId,
                            scheduleName = group.name,
                            eventIds = exportedEventIds
                        )

                        // This record is what createView, onDeleteCalendarPressed and a later
                        // export with deleteOldEvents read to find the events again.
                        publicPreferences.editor().use { putObject("exported_calendar", exportCalendar) }

                        contractView.showDeleteCalendarButton()
                        activity?.let {
                            // The success text is formatted with the group name and the calendar's
                            // display name; it is shown only while an activity is attached.
                            contractView.onCalendarActionCompleted(it.getString(R.string.settings_export_success).format(group.name, calendar.displayName))
                        }
                    }
                    // Lecturer path: it mirrors the student path, but without a subgroup filter,
                    // and it records the lecturer id and simpleName.
                    LECTURER -> {
                        val lecturerId = publicPreferences.getString("lecturer_id")
                        val lecturer = getLecturerDetails.invoke(
                            Bundle().apply {
                                putString("lecturer_id", lecturerId)
                            }
                        ).await()

                        val lecturerEvents = getLecturerEventList.invoke(
                            Bundle().apply {
                                putParcelable("lecturer", lecturer)
                                putBoolean("local", true)
                            }
                        ).await()

                        val lecturerSessionEvents = getLecturerSessionEventList.invoke(
                            Bundle().apply {
                                putParcelable("lecturer", lecturer)
                                putBoolean("local", true)
                            }
                        ).await()

                        val exportedEventIds = exportLecturerEvents(calendar.id, lecturerEvents, lecturerSessionEvents)

                        val exportCalendar = ExportedCalendar(
                            userCalendar = calendar,
                            account = account,
                            type = scheduleType,
                            scheduleId = lecturerId,
                            scheduleName = lecturer.simpleName,
                            eventIds = exportedEventIds
                        )

                        publicPreferences.editor().use { putObject("exported_calendar", exportCalendar) }

                        contractView.showDeleteCalendarButton()
                        activity?.let {
                            contractView.onCalendarActionCompleted(it.getString(R.string.settings_export_success).format(lecturer.simpleName, calendar.displayName))
                        }
                    }
                }
            }
        )
    }

    /**
     * Removes each listed event, then drops the record and hides the delete button, whatever the
     * individual deletes returned.
     */
    override fun deleteEventsFromCalendar(eventIds: List<Long>) {
        eventIds.forEach {
            val uri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, it)
            contentResolver?.delete(uri, null, null)
        }
        publicPreferences.editor().use { delete("exported_calendar") }
        contractView.hideDeleteCalendarButton()
        activity?.let {
            contractView.onCalendarActionCompleted(it.getString(R.string.settings_delete_success))
        }
    }

    /**
     * Regular events that share a date, start time and subject become one calendar entry, and the
     * same holds for session events. For example, Math at the same time and date for subgroup 1 in
     * 101/A and subgroup 2 in 102/A yields one entry. Its location is two lines, 101/A and 102/A,
     * each followed by its subgroup suffix, and its description is the first event's type followed
     * by a lecturer and a type line for each event.
     */
    private fun exportStudentEvents(
        calendarId: Long,
        schedule: List<StudentEvent>,
        sessionSchedule: List<StudentSessionEvent>
    ) : List<Long> {
        val exportedEventIds: ArrayList<Long> = arrayListOf()
        // Subgroup 0 adds nothing; any other number adds a space and the formatted subgroup label
        // in parentheses.
        val subgroupFormat: (Int) -> String = { subgroup ->
            if (subgroup != 0) " (${activity?.getString(R.string.schedule_sub_group)?.format(subgroup)})" else ""
        }

        // The first key part is typed Any because it holds either the event date or, when that is
        // null, the shift start in millis. mutableMapOf keeps insertion order, so merged entries
        // are inserted in the order their first event appeared.
        val schedStructure = mutableMapOf<Triple<Any, Long, String>, MutableList<StudentEvent>>()
        val sessionSchedStructure = mutableMapOf<Triple<Long, Long, String>, MutableList<StudentSessionEvent>>()
        schedule.forEach { event ->
            val eventDate = event.eventDate
            val key = Triple(eventDate ?: event.shiftStartDate.timeInMillis, event.timeStart, event.subjectName)
            schedStructure.getOrPut(key) { mutableListOf() }.add(event)
        }
        sessionSchedule.forEach { event ->
            val key = Triple(event.eventDate, event.timeStart, event.subjectName)
            sessionSchedStructure.getOrPut(key) { mutableListOf() }.add(event)
        }
        val rawEventEntries = schedStructure.entries.map { (key, events) ->
            val firstEvent = events.first()
            // The description starts with the first event's type, and then every grouped event,
            // the first included, contributes its own lines, so with two events the text has five
            // lines.
            val eventTypeString = "${firstEvent.eventType}\n"
            val builtDescription = eventTypeString + events.joinToString(
                separator = "\n",
                transform = { event ->
                    "${event.lecturerFullName} ${subgroupFormat(event.subGroupNumber)}\n${event.eventType}"
                }
            )

            val builtLocation = events.joinToString(
                separator = "\n",
                transform = { event ->
                    "${event.room}/${event.building}${subgroupFormat(event.subGroupNumber)}"
                }
            )
            Triple(firstEvent, builtDescription, builtLocation)
        }
        val rawSessionEventEntries = sessionSchedStructure.entries.map { (key, events) ->
            val firstEvent = events.first()
            val eventTypeString = "${firstEvent.eventType}\n"
            val eventDescription = eventTypeString + events.joinToString(
                separator = "\n",
                transform = { "${it.lecturerFullName}\n${it.eventType}" }
            )
            val eventLocation = events.joinToString(
                separator = "\n",
                transform = { "${it.room}/${it.building}" }
            )
            Triple(firstEvent, eventDescription, eventLocation)
        }

        // The provider returns the new row's uri; its last path segment is the event id. A null
        // uri or segment adds nothing, so a failed insert is skipped without notice.
        rawEventEntries.forEach { (item, description, location) ->
            val event = CalendarEvent.StudentEventCalendar(calendarId, Triple(item, description, location))

            contentResolver?.insert(CalendarContract.Events.CONTENT_URI, event.toContentValues)?.let { uri ->
                uri.lastPathSegment?.toLong()?.let { exportedEventIds.add(it) }
            }
        }
        rawSessionEventEntries.forEach { (item, description, location) ->
            val event = CalendarEvent.StudentSessionEventCalendar(calendarId, Triple(item, description, location))

            contentResolver?.insert(CalendarContract.Events.CONTENT_URI, event.toContentValues)?.let { uri ->
                uri.lastPathSegment?.toLong()?.let { exportedEventIds.add(it) }
            }
        }
        // Regular entry ids come first, then session ids, and the result is returned as a
        // read-only copy.
        return exportedEventIds.toList()
    }

    /**
     * Lecturer events are not merged: each regular and each session event becomes exactly one
     * calendar row.
     */
    private fun exportLecturerEvents(calendarId: Long, schedule: List<LecturerEvent>, sessionSchedule: List<LecturerSessionEvent>): List<Long> {
        val exportedEventIds: ArrayList<Long> = arrayListOf()

        schedule.forEach {
            val event = CalendarEvent.LecturerEventCalendar(calendarId, it)

            contentResolver?.insert(CalendarContract.Events.CONTENT_URI, event.toContentValues)?.let { uri ->
                uri.lastPathSegment?.toLong()?.let { id -> exportedEventIds.add(id) }
            }
        }

        sessionSchedule.forEach {
            val event = CalendarEvent.LecturerSessionEventCalendar(calendarId, it)

            contentResolver?.insert(CalendarContract.Events.CONTENT_URI, event.toContentValues)?.let { uri ->
                uri.lastPathSegment?.toLong()?.let { id -> exportedEventIds.add(id) }
            }
        }

        return exportedEventIds
    }

    /**
     * Lists every calendar the resolver exposes, grouped by owning account; CalendarAccount is the
     * map key, so rows whose accounts compare equal share one list. With no resolver or no rows
     * the map is empty.
     */
    private fun getAccountCalendars(): Map<CalendarAccount, List<UserCalendar>> {
        val uri: Uri = CalendarContract.Calendars.CONTENT_URI
        val cursor: Cursor? = contentResolver?.query(uri, CALENDAR_PROJECTION, null, null, null)

        var tmpId: Long
        var tmpDisplayName: String
        var tmpColor: Int
        var tmpAccountName: String
        var tmpAccountType: String
        val calendarResult = mutableMapOf<CalendarAccount, MutableList<UserCalendar>>()
        while (cursor?.moveToNext() == true) {
            // The column indexes rely on the order of CALENDAR_PROJECTION; reordering one without
            // the other reads the wrong columns.
            tmpId = cursor.getLong(PROJECTION_ID_INDEX)
            tmpDisplayName = cursor.getString(PROJECTION_DISPLAY_NAME_INDEX)
            tmpColor = cursor.getInt(PROJECTION_CALENDAR_COLOR_INDEX)
            tmpAccountName = cursor.getString(PROJECTION_ACCOUNT_NAME_INDEX)
            tmpAccountType = cursor.getString(PROJECTION_ACCOUNT_TYPE_INDEX)
            val userCalendar = UserCalendar(
                id = tmpId,
                displayName = tmpDisplayName,
                color = tmpColor
            )
            val calendarAccount = CalendarAccount(
                accountName = tmpAccountName,
                accountType = tmpAccountType
            )
            calendarResult.getOrPut(calendarAccount) { mutableListOf() }.add(userCalendar)
        }
        return calendarResult
    }

    /**
     * Checks that there is something to export before offering the dialog. The calendar list and
     * the already-exported flag are read synchronously before the coroutine starts; token refresh
     * and logout on an auth failure work as in exportEventsToCalendar.
     */
    private fun showExportCalendarDialog() {
        val accountCalendars = getAccountCalendars()
        val isAlreadyExported = publicPreferences.getObject("exported_calendar", ExportedCalendar::class) != null
        val scheduleType = ScheduleType.valueOfOrNull(publicPreferences.getString("schedule_type"))

        launchWithAuthorizationAttemptErrorHandler(
            context = Dispatchers.Main,
            resolution = contractView.uiResolution,
            onUnauthorized = {
                logOut(
                    controllerRegistry["login"],
                    publicPreferences = publicPreferences,
                    privatePreferences = privatePreferences
                )
            },
            onError = { },
            isNeedAuthorization = { (privatePreferences.getLong("welvador_token_expire_time").let { it == 0L || System.currentTimeMillis() > it }) },
            forceAuthorization =  {
                welvadorAuth.invoke().await()
            },
            block = {
                if(scheduleType == null) {
                    // Unlike the export itself, this path tells the user when no schedule type has
                    // been chosen.
                    contractView.onCalendarActionFailed(R.string.settings_export_no_schedule)
                    return@launchWithAuthorizationAttemptErrorHandler
                }
                when(scheduleType) {
                    STUDENT -> {
                        val groupId = publicPreferences.getString("group_id")

                        val group = getGroupDetailsById.invoke(
                            Bundle().apply {
                                putString("group_id", groupId)
                            }
                        ).await()

                        val subgroup = publicPreferences.getInt("current_subgroup", 0).let { subgroupInt -> Subgroup.valueOfFromValue(subgroupInt) }

                        val studentEvents = getStudentEventList.invoke(
                            Bundle().apply {
                                putParcelable("group", group)
                                putBoolean("local", true)
                                putInt("subgroup", subgroup.value)
                            }
                        ).await()

                        val studentSessionEvents = getStudentSessionEventList.invoke(
                            Bundle().apply {
                                putParcelable("group", group)
                                putBoolean("local", true)
                            }
                        ).await().filter { it.termNumber == group.termNumber }

                        // The dialog is refused only when both lists are empty; one non-empty list
                        // is enough to open it.
                        if(studentEvents.isEmpty() && studentSessionEvents.isEmpty()) {
                            contractView.onCalendarActionFailed(R.string.settings_export_empty_schedule)
                            return@launchWithAuthorizationAttemptErrorHandler
                        }
                        // The account-grouped calendars and the existing-export flag are handed to
                        // the view, which calls exportEventsToCalendar with the user's choice.
                        contractView.showExportCalendarDialog(accountCalendars, isAlreadyExported)
                    }
                    LECTURER -> {
                        val lecturerId = publicPreferences.getString("lecturer_id")
                        val lecturer = getLecturerDetails.invoke(
                            Bundle().apply {
                                putString("lecturer_id", lecturerId)
                            }
                        ).await()

                        val lecturerEvents = getLecturerEventList.invoke(
                            Bundle().apply {
                                putParcelable("lecturer", lecturer)
                                putBoolean("local", true)
                            }
                        ).await()

                        val lecturerSessionEvents = getLecturerSessionEventList.invoke(
                            Bundle().apply {
                                putParcelable("lecturer", lecturer)
                                putBoolean("local", true)
                            }
                        ).await()

                        if(lecturerEvents.isEmpty() && lecturerSessionEvents.isEmpty()) {
                            contractView.onCalendarActionFailed(R.string.settings_export_empty_schedule)
                            return@launchWithAuthorizationAttemptErrorHandler
                        }
                        contractView.showExportCalendarDialog(accountCalendars, isAlreadyExported)
                    }
                }
            }
        )
    }

    /**
     * The codes 1 and 2 tag permission requests and 3 and 4 tag activity results, so each callback
     * can tell its flows apart.
     */
    companion object {
        const val REQUEST_CALENDAR = 1
        const val REQUEST_EXTERNAL_STORAGE = 2
        const val GALLERY_REQUEST_CODE = 3
        const val TAKE_PHOTO_REQUEST_CODE = 4

        /**
         * These indexes are positions in CALENDAR_PROJECTION below and must stay in step with its
         * order.
         */
        const val PROJECTION_ID_INDEX: Int = 0
        const val PROJECTION_DISPLAY_NAME_INDEX: Int = 1
        const val PROJECTION_CALENDAR_COLOR_INDEX = 2
        const val PROJECTION_ACCOUNT_NAME_INDEX = 3
        const val PROJECTION_ACCOUNT_TYPE_INDEX = 4
        val CALENDAR_PROJECTION: Array<String> = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE
        )
    }

    /**
     * The picked image arrives in onActivityResult under GALLERY_REQUEST_CODE as a content uri.
     */
    private fun pickFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE)
    }

    /**
     * Any cancelled or failed result, from either request, clears currentPhotoPath, so
     * sendDocument then sends no document.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                GALLERY_REQUEST_CODE -> {
                    data?.data?.let {
                        // The gallery uri is resolved to a file path through the resolver, and
                        // that path becomes the photo to send.
                        currentPhotoPath = it.getPath(contentResolver)!!
                        val res = compressImage(currentPhotoPath)
                        contractView.setImage(res)
                    }
                }
                TAKE_PHOTO_REQUEST_CODE -> {
                    // The camera wrote its image to the file createImageFile prepared, whose path
                    // is already in currentPhotoPath.
                    val res: Bitmap = compressImage(currentPhotoPath)
                    contractView.setImage(res)
                }
            }
        } else {
            currentPhotoPath = ""
        }
    }

    /**
     * The positions 0 and 1 in the click handler must follow the order of options: camera first,
     * gallery second.
     */
    private fun showPickImageDialog() {
        val options: Array<String?> = listOf(
            activity?.getString(R.string.settings_pension_pick_image_camera),
            activity?.getString(R.string.settings_pension_pick_image_gallery)
        ).toTypedArray()

        AlertDialog.Builder(activity).apply {
            setTitle(R.string.settings_pension_pick_image)
            setItems(options) { _, item ->
                when (item) {
                    0 -> dispatchTakePictureIntent()
                    1 -> pickFromGallery()
                }
            }
            setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            show()
        }
    }

    /**
     * Storage access is checked before the chooser opens; without it, the permission is requested
     * and onRequestPermissionsResult opens the chooser once it is granted.
     */
    override fun openDocuments() {
        activity?.let {
            if(ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_EXTERNAL_STORAGE
                )
            } else {
                showPickImageDialog()
            }
        }
    }

    /**
     * The spinner is hidden on success and on error. With no photo path, the document is null and
     * only the pension fields are saved.
     */
    override fun sendDocument(pension: Pension) {
        contractView.showLoading()

        launchWithErrorHandler(
            context = Dispatchers.Main,
            resolution = contractView.uiResolution,
            onError = { contractView.hideLoading() }
        ) {
            val document: Document? = if(!currentPhotoPath.isBlank()) {
                // The image is recompressed, written as JPEG at quality 80, and Base64-encoded
                // with DEFAULT flags, which wrap the text into lines.
                val bitmap = compressImage(currentPhotoPath)
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                val byteArray = stream.toByteArray()
                val image64 = Base64.encodeToString(byteArray, Base64.DEFAULT)
                Document("pension_document.jpg", image64)
            } else {
                null
            }

            // An existing document id is kept; a missing one gets a fresh random UUID.
            val newPension = Pension(
                pension.id,
                pension.studentId,
                pension.pension,
                pension.documentId ?: UUID.randomUUID().toString(),
                document
            )

            val result = savePension.invoke(
                Bundle().apply {
                    putParcelable("pension_key", newPension)
                }
            ).await()

            // The path is cleared only after a successful save, so a failed save can be retried
            // with the same photo.
            if(result) {
                contractView.showMessage(R.string.settions_pension_save_success)
                currentPhotoPath = ""
            } else {
                contractView.showMessage(R.string.settions_pension_save_error)
            }

            contractView.hideLoading()
        }
    }

    /**
     * createTempFile inserts random characters between the prefix and the suffix, so repeated
     * shots in the same second still get distinct files. A null directory makes it use the default
     * temp directory.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "IMG_${timeStamp}",
            ".jpg",
            storageDir
        ).apply {
            // Setting the path here is what lets the camera result find the image it saved.
            currentPhotoPath = absolutePath
        }
    }

    /**
     * An empty string means no photo is pending; createImageFile, onActivityResult and
     * sendDocument all read or write it.
     */
    override var currentPhotoPath: String = ""

    /**
     * Runs only when some app can handle image capture. The camera receives a FileProvider uri as
     * EXTRA_OUTPUT, so it writes the full image into the prepared file.
     */
    private fun dispatchTakePictureIntent() {
        activity?.let { activity ->
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                // Ensure that there's a camera activity to handle the intent
                takePictureIntent.resolveActivity(activity.packageManager)?.also {
                    // Create the File where the photo should go
                    val photoFile: File = createImageFile()
                    // The authority must match a FileProvider the app declares; otherwise
                    // getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        activity,
                        "ru.susu.welvador.fileprovider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE)
                }
            }
        }
    }

    override fun onCheckedChangeUseTempConnectionString(
        isChecked: Boolean,
        tempConnectionString: String?
    ) {
        // A null string returns before anything is saved, so the flag stays at its previous value
        // too.
        if(tempConnectionString == null) return

        privatePreferences.editor().putBoolean("use_temp_connection_string", isChecked).apply()

        // When on, both the saved temp value and the active connection string are set. When off,
        // the active string reverts to const_welvador_connection_string.
        if(isChecked) {
            privatePreferences.editor().use {
                putString("temp_connection_string", tempConnectionString)
                putString("welvador_connection_string", tempConnectionString)
            }
        } else {
            privatePreferences.editor()
                .putString("welvador_connection_string", privatePreferences.getString("const_welvador_connection_string"))
                .apply()
        }
    }

    /**
     * isSelected compares against the process-wide default mode, so the selection reflects the
     * last setDefaultNightMode call.
     */
    data class Theme(val nameId: Int, val themeId: Int, val visible: Boolean) {
        fun isSelected() = AppCompatDelegate.getDefaultNightMode() == themeId
    }

    override fun onClickChangeUser(login: String) {
        // Replaces the whole back stack (Home's own router, not its child) with the login screen,
        // prefilled with the given login.
        launchWithErrorHandler(
            context = Dispatchers.Main,
            block = {
                (parentController?.router ?: router).setRoot(RouterTransaction.with(controllerRegistry["login", Bundle().apply {
                    // The login screen reads the prefilled login from this bundle key.
                    putString("login", login)
                }]))
            }
        )
    }
}
