/*
 * Drives a screen where the user picks a faculty, then a course, then a group, and adds that
 * group's schedule. Creating the view loads the faculties. Picking a faculty loads its groups and
 * buckets them by course number, and picking a course fills the group list from those buckets.
 * Each pick clears the picks below it and turns the add button off until a group is chosen again.
 * Adding fetches and saves the group's regular and session events, can record the group in
 * preferences, adds a launcher shortcut, refreshes widgets and returns to the root screen.
 */
package ru.welvador.presentation.screen.schedule.addstudent

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import com.google.gson.internal.LinkedTreeMap

import kotlinx.coroutines.Dispatchers

import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.common.addDynamicShortcutToStack
import ru.welvador.presentation.common.setScheduleIcon
import ru.welvador.presentation.common.setScheduleIntent
import ru.welvador.presentation.widget.updateScheduleWidgets

class AddStudentScheduleController(bundle: Bundle)
    : BaseController(bundle), AddStudentScheduleContract.Controller {

    /**
     * The view is resolved with this controller passed to the injector, so the view can call back
     * into it.
     */
    override val view: AddStudentScheduleContract.View by with(this).instance()

    private val controllerRegistry: ControllerRegistry by injector.instance()

    private val welvadorAuth: UseCase<Unit> by injector.instance("auth")
    private val getFacultyList: UseCase<List<Faculty>> by injector.instance("get_faculty_list")
    private val getGroupListByFaculty: UseCase<List<Group>> by injector.instance("get_group_list_by_faculty")
    private val getStudentEventList: UseCase<List<StudentEvent>> by injector.instance("get_student_schedule")
    private val saveStudentEventList: UseCase<Unit> by injector.instance("save_student_schedule")
    private val getStudentSessionEventList: UseCase<List<StudentSessionEvent>> by injector.instance("get_student_session_event_list")
    private val saveStudentSessionEventList: UseCase<Unit> by injector.instance("save_student_session_schedule")
    private val publicPreferences: Preferences by injector.instance("public")
    private val privatePreferences: Preferences by injector.instance("private")

    /**
     * When true, the added group also becomes the stored schedule choice, and the session menu
     * flag is refreshed; when false, only the events are saved.
     */
    private val isSaveResult = args.getBoolean("is_save_result")

    /**
     * These three lists are read by the view through the contract; they are changed in place and
     * then announced with the matching view.*Updated call.
     */
    override val facultyList = mutableListOf<Faculty>()
    override val courseList = mutableListOf<Int>()
    override val groupList = mutableListOf<Group>()
    /**
     * Maps course number to that course's groups for the selected faculty. Gson's LinkedTreeMap
     * iterates keys in insertion order, so the keys must be sorted before use.
     */
    private var groupMap = LinkedTreeMap<Int, MutableList<Group>>()

    /**
     * Each selection is null until chosen; choosing a higher level resets the levels below it.
     */
    private var selectedFaculty: Faculty? = null
    private var selectedCourse: Int? = null
    private var selectedGroup: Group? = null

    /**
     * Number of the latest group list load. A response from an older load is dropped.
     */
    private var groupLoadId = 0

    /**
     * The faculty load starts right after the view exists, because it calls view methods to show
     * loading and update spinners.
     */
    override fun createView(container: ViewGroup): View {
        val view = view.createView(container)

        loadFacultyList()

        return view
    }

    override fun onNavigationPressed() {
        router.popCurrentController()
    }

    override fun onFacultySelected(index: Int) {
        // An index outside the list, such as -1, gives a null faculty, which makes loadGroupList
        // clear the course and group lists instead of fetching.
        selectedFaculty = if (index in 0 until facultyList.size) facultyList[index] else null
        selectedGroup = null
        selectedCourse = null

        loadGroupList()

        // The group choice was reset above, so adding stays off until onGroupSelected picks a
        // group.
        view.setAddButtonEnabled(false)
    }

    override fun onCourseSelected(index: Int) {
        selectedCourse = if (index in 0 until courseList.size) courseList[index] else null
        selectedGroup = null

        groupList.clear()
        // A course with no bucket in groupMap gives an empty group list.
        selectedCourse?.let { groupList.addAll(groupMap[it] ?: emptyList()) }
        // Groups are shown by number; for example, groups numbered 12, 3, 7 are listed as 3, 7,
        // 12.
        if (groupList.size > 1) groupList.sortBy(Group::number)

        view.groupListUpdated()

        view.setAddButtonEnabled(false)
    }

    override fun onGroupSelected(index: Int) {
        selectedGroup = if (index in 0 until groupList.size) groupList[index] else null

        // The add button is enabled only for a valid group index.
        view.setAddButtonEnabled(selectedGroup != null)
    }

    override fun onAddPressed() {
        // Without a selected group, pressing add does nothing.
        val selected = selectedGroup ?: return

        // Authorization counts as needed when the stored token expire time is 0 or already past.
        // forceAuthorization runs the auth use case, and onUnauthorized logs out using the login
        // controller. On error, the loading indicator is only hidden.
        launchWithAuthorizationAttemptErrorHandler(
                Dispatchers.Main,
                resolution = view.uiResolution,
                onError = { view.hideLoading() },
                onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
                forceAuthorization = { welvadorAuth().await() },
                block = {
                    // Start loading
                    view.showLoading()

                    // Save student schedule
                    val eventList = getStudentEventList.invoke(Bundle().apply {
                        // Steps run in sequence. The regular events are fetched and saved before
                        // the session events are fetched. If any await throws, the later steps
                        // here, including preferences, the shortcut and navigation, do not run.
                        putParcelable("group", selected)
                    }).await()
                    saveStudentEventList.invoke(Bundle().apply {
                        putParcelable("group", selected)
                        // The list is copied into an ArrayList because putParcelableArrayList
                        // takes that type.
                        putParcelableArrayList("student_event_list", ArrayList(eventList))
                    }).await()

                    // Save student session schedule
                    val sessionEventList = getStudentSessionEventList.invoke(Bundle().apply {
                        putParcelable("group", selected)
                    }).await()
                    saveStudentSessionEventList.invoke(Bundle().apply {
                        putParcelable("group", selected)
                        putParcelableArrayList("student_session_event_list", ArrayList(sessionEventList))
                    }).await()

                    // Remember selected group
                    if (isSaveResult) {
                        publicPreferences.editor().use {
                            putString("schedule_type", ScheduleType.STUDENT.name)
                            // The group is remembered by its id together with the STUDENT schedule
                            // type.
                            putString("group_id", selected.id)
                        }

                        // Update session event list is empty flag
                        val isSessionEventListEmpty = sessionEventList.isEmpty()
                        // The session drawer item is enabled only when the group has at least one
                        // session event, and the same fact is stored for later reads.
                        setMenuItemEnabled(R.id.home_drawer_session, !isSessionEventListEmpty)
                        privatePreferences.editor().use {
                            putBoolean("session_event_list_is_empty", isSessionEventListEmpty)
                        }
                    }

                    // Stop loading
                    view.hideLoading()

                    // Add dynamic shortcut for group (if needed)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // If the controller has no activity at this point, no shortcut is created.
                        activity?.let {
                            val shortcutManager: ShortcutManager = it.getSystemService(ShortcutManager::class.java)
                            // The shortcut id is the group id, so adding the same group again does
                            // not duplicate its shortcut.
                            val exists = shortcutManager.dynamicShortcuts.any { item -> item.id == selected.id }
                            if (!exists) {
                                shortcutManager.addDynamicShortcutToStack(
                                        ShortcutInfo.Builder(it, selected.id)
                                                .setShortLabel(selected.name)
                                                .setLongLabel(it.getString(R.string.shortcut_group_schedule).format(selected.name))
                                                .setScheduleIcon(it, selected)
                                                .setScheduleIntent(it, selected)
                                )
                            }
                        }
                    }

                    // Update schedule widget
                    activity?.updateScheduleWidgets()

                    // Go back to the root screen
                    router.popToRoot()
                },
                isNeedAuthorization = {
                    val tokenExpireDate = privatePreferences.getLong("welvador_token_expire_time")
                    tokenExpireDate == 0L || System.currentTimeMillis() > tokenExpireDate
                }
        )
    }

    /**
     * All three lists are emptied and announced before the fetch. A failed fetch therefore leaves
     * the faculty, course and group spinners empty.
     */
    private fun loadFacultyList() {
        launchWithAuthorizationAttemptErrorHandler(
                Dispatchers.Main,
                resolution = view.uiResolution,
                onError = { view.hideLoading() },
                onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
                forceAuthorization = { welvadorAuth().await() },
                block = {
                    // Start loading
                    view.showLoading()

                    // Make spinners empty
                    facultyList.clear()
                    groupList.clear()
                    courseList.clear()

                    // Show loaded faculty list
                    facultyList.addAll(getFacultyList().await())
                    view.facultyListUpdated()

                    // Update course and group spinners
                    view.courseListUpdated()
                    view.groupListUpdated()

                    // Stop loading
                    view.hideLoading()
                },
                isNeedAuthorization = {
                    val tokenExpireDate = privatePreferences.getLong("welvador_token_expire_time")
                    tokenExpireDate == 0L || System.currentTimeMillis() > tokenExpireDate
                }
        )
    }

    private fun loadGroupList() {
        // The counter is increased before the null check, so even clearing the faculty makes any
        // group load still in flight stale.
        val loadId = ++groupLoadId

        // With no faculty there is nothing to fetch, so the lists are cleared and shown empty
        // right away.
        if (selectedFaculty == null) {
            // Clear course and group lists
            groupMap.clear()
            courseList.clear()
            groupList.clear()

            // Update group, and course spinners
            view.courseListUpdated()
            view.groupListUpdated()

            return
        }

        launchWithAuthorizationAttemptErrorHandler(
                Dispatchers.Main,
                resolution = view.uiResolution,
                onError = { view.hideLoading() },
                onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
                forceAuthorization = { welvadorAuth().await() },
                block = {
                    // Start loading
                    view.showLoading()

                    // Make spinners empty
                    groupList.clear()
                    courseList.clear()
                    groupMap.clear()

                    // Get loaded group list
                    val items = getGroupListByFaculty.invoke(Bundle().apply {
                        // The faculty is read when the block runs. The id check after the await
                        // drops any result from a selection that has since changed.
                        putParcelable("faculty", selectedFaculty)
                    }).await()

                    // A newer load has started meanwhile, so this response is outdated
                    if (loadId != groupLoadId) return@launchWithAuthorizationAttemptErrorHandler

                    // Group the loaded groups by course number
                    for (item in items) {
                        // For example, groups with course numbers 2, 1, 2 become buckets 2 ->
                        // [first, third] and 1 -> [second], and the sorted course list is then [1,
                        // 2].
                        groupMap.getOrPut(item.courseNumber) { mutableListOf() }.add(item)
                    }

                    // Update course list
                    courseList.addAll(groupMap.keys)
                    if (courseList.size > 1) courseList.sort()

                    // Update group, and course spinners
                    view.courseListUpdated()
                    view.groupListUpdated()

                    // Stop loading
                    view.hideLoading()
                },
                isNeedAuthorization = {
                    val tokenExpireDate = privatePreferences.getLong("welvador_token_expire_time")
                    tokenExpireDate == 0L || System.currentTimeMillis() > tokenExpireDate
                }
        )
    }
}
