/*
 * Lets the user pick a faculty, then a department, then a lecturer, and then downloads and stores
 * that lecturer's regular and session schedules. Each pick clears the levels below it and reloads
 * the next list through launchWithAuthorizationAttemptErrorHandler on the Main dispatcher. The
 * three mutable lists are shared with the view, which is told to refresh after every change.
 * Adding a lecturer can also record them as the current schedule in preferences, adds a launcher
 * shortcut, refreshes widgets and returns to the root controller.
 */
package ru.welvador.presentation.screen.schedule.addlecturer

import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Department
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.common.addDynamicShortcutToStack
import ru.welvador.presentation.common.setScheduleIcon
import ru.welvador.presentation.common.setScheduleIntent
import ru.welvador.presentation.widget.updateScheduleWidgets

/**
 * Keeps the selection state for the picker screen and runs every remote call with the same
 * handlers: on error it hides loading, and when unauthorized it logs out to the "login"
 * controller.
 */
class AddLecturerScheduleController(bundle: Bundle) : BaseController(bundle), AddLecturerScheduleContract.Controller {

    /**
     * The view is resolved with this controller as its argument.
     */
    override val view: AddLecturerScheduleContract.View by with(this).instance()

    private val controllerRegistry: ControllerRegistry by instance()

    /**
     * Passed as forceAuthorization to every launch, so it runs when isNeedAuthorization reports an
     * expired token.
     */
    private val welvadorAuth: UseCase<Unit> by instance("auth")

    private val getFacultyList: UseCase<List<Faculty>> by instance("get_faculty_list")

    private val getDepartmentListByFaculty: UseCase<List<Department>>
            by instance("get_department_list_by_faculty")

    private val getLecturerListByDepartment: UseCase<List<Lecturer>>
            by instance("get_lecturer_list_by_department")

    private val getLecturerEventList: UseCase<List<LecturerEvent>>
            by instance("get_lecturer_schedule")

    private val saveLecturerEventList: UseCase<Unit> by instance("save_lecturer_schedule")

    private val getLecturerSessionEventList: UseCase<List<LecturerSessionEvent>>
            by instance("get_lecturer_session_event_list")

    private val saveLecturerSessionEventList: UseCase<Unit>
            by instance("save_lecturer_session_event_list")

    private val publicPreferences: Preferences by instance("public")

    private val privatePreferences: Preferences by instance("private")

    /**
     * When true, adding a lecturer also stores them as the current schedule and updates the
     * session menu state. A missing key reads as false.
     */
    private val isSaveResult = args.getBoolean("is_save_result")

    /**
     * The view reads these lists directly. They are cleared and refilled in place rather than
     * replaced, and a matching *ListUpdated call must follow each change.
     */
    override val facultyList = mutableListOf<Faculty>()

    override val departmentList = mutableListOf<Department>()

    override val lecturerList = mutableListOf<Lecturer>()

    /**
     * The selections form a chain. Changing one level resets every level below it to null.
     */
    private var selectedFaculty: Faculty? = null

    private var selectedDepartment: Department? = null

    private var selectedLecturer: Lecturer? = null

    /**
     * Faculties start loading as soon as the view exists, so the view is already there when
     * facultyListUpdated is called.
     */
    override fun createView(container: ViewGroup): View =
            view.createView(container).also { loadFacultyList() }

    override fun onNavigationPressed() {
        router.popCurrentController()
    }

    override fun onFacultySelected(index: Int) {
        // An index outside the list, such as -1 or 5 for a list of 5, yields null.
        // loadDepartmentList then empties the lower lists without making a request.
        selectedFaculty = if (index in 0 until facultyList.size) facultyList[index] else null
        selectedDepartment = null
        selectedLecturer = null
        loadDepartmentList()
        // The lecturer was just reset, so adding is blocked until a new lecturer is picked.
        view.setAddButtonEnabled(false)
    }

    override fun onDepartmentSelected(index: Int) {
        selectedDepartment = if (index in 0 until departmentList.size) departmentList[index] else null
        selectedLecturer = null
        loadLecturerList()
        view.setAddButtonEnabled(false)
    }

    override fun onLecturerSelected(index: Int) {
        selectedLecturer = if (index in 0 until lecturerList.size) lecturerList[index] else null
        // This is the only place that can enable the add button, and only when a real lecturer is
        // selected.
        view.setAddButtonEnabled(selectedLecturer != null)
    }

    override fun onAddPressed() {
        // The selections are copied into locals, so the coroutine keeps using the lecturer and
        // department chosen at press time even if the user changes the pickers while it runs. If
        // either is null, nothing happens.
        val buttonSelectedCopy = selectedLecturer ?: return
        val selectedDepartmentCopy = selectedDepartment ?: return

        // The token counts as expired when its stored expiry is 0 or earlier than now. For
        // example, an expiry of 1000 checked at 1001 returns true. The block's steps are awaited
        // in order, so if one throws, the later ones do not run and earlier saves stay in place.
        launchWithAuthorizationAttemptErrorHandler(
                Dispatchers.Main,

                view.uiResolution,

                onError = { view.hideLoading() },

                onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },

                forceAuthorization = {
                    welvadorAuth().await()
                },

                block = {
                    view.showLoading()

                    val lecturerEventList = getLecturerEventList(
                            Bundle().apply {
                                putParcelable("lecturer", buttonSelectedCopy)
                            }
                    ).await()

                    saveLecturerEventList(
                            Bundle().apply {
                                putParcelable("lecturer", buttonSelectedCopy)
                                putParcelable("department", selectedDepartmentCopy)
                                // The fetched List is wrapped in a new ArrayList because
                                // putParcelableArrayList only accepts ArrayList.
                                putParcelableArrayList(
                                        "lecturer_event_list",
                                        ArrayList(lecturerEventList)
                                )
                            }
                    ).await()

                    val lecturerSessionEventList = getLecturerSessionEventList(
                            Bundle().apply {
                                putParcelable("lecturer", buttonSelectedCopy)
                            }
                    ).await()

                    saveLecturerSessionEventList(
                            Bundle().apply {
                                putParcelable("lecturer", buttonSelectedCopy)
                                putParcelableArrayList(
                                        "lecturer_session_event_list",
                                        ArrayList(lecturerSessionEventList)
                                )
                            }
                    ).await()

                    if (isSaveResult) {
                        // The schedule type and lecturer id are written only when isSaveResult is
                        // set.
                        publicPreferences.editor().use {
                            putString("schedule_type", ScheduleType.LECTURER.name)
                            putString("lecturer_id", buttonSelectedCopy.id)
                        }

                        // An empty session list disables the session drawer item. The same flag is
                        // also saved in private preferences under session_event_list_is_empty.
                        val sessionEventListIsEmpty = lecturerSessionEventList.isEmpty()
                        setMenuItemEnabled(
                                R.id.home_drawer_session,
                                !sessionEventListIsEmpty
                        )
                        privatePreferences.editor().use {
                            putBoolean("session_event_list_is_empty", sessionEventListIsEmpty)
                        }
                    }

                    view.hideLoading()

                    // Adds a launcher shortcut for this lecturer unless one already exists
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // If the controller has no activity at this point, the shortcut and the
                        // widget refresh below are both skipped, but the schedule has already been
                        // saved.
                        activity?.let { activityCopy ->
                            val shortcutManager = activityCopy.getSystemService(ShortcutManager::class.java)
                            // The shortcut id is the lecturer id, so adding the same lecturer
                            // twice leaves one shortcut.
                            if (shortcutManager.dynamicShortcuts.none { it.id == buttonSelectedCopy.id }) {
                                shortcutManager.addDynamicShortcutToStack(
                                        ShortcutInfo
                                                .Builder(activityCopy, buttonSelectedCopy.id)
                                                .setShortLabel(buttonSelectedCopy.simpleName)
                                                .setLongLabel(activityCopy.getString(
                                                        R.string.shortcut_lecturer_schedule
                                                ).format(buttonSelectedCopy.simpleName))
                                                .setScheduleIcon(activityCopy, buttonSelectedCopy)
                                                .setScheduleIntent(
                                                        activityCopy, buttonSelectedCopy
                                                )
                                )
                            }
                        }
                    }

                    activity?.updateScheduleWidgets()

                    router.popToRoot()
                },

                isNeedAuthorization = {
                    val expireTime = privatePreferences.getLong("welvador_token_expire_time")
                    expireTime == 0L || System.currentTimeMillis() > expireTime
                }
        )
    }

    /**
     * All three lists are cleared because departments and lecturers depend on the faculty. The
     * view is notified for each list so stale rows disappear.
     */
    private fun loadFacultyList() {
        launchWithAuthorizationAttemptErrorHandler(
                Dispatchers.Main,

                view.uiResolution,

                onError = { view.hideLoading() },

                onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },

                forceAuthorization = { welvadorAuth().await() },

                block = {
                    view.showLoading()

                    facultyList.clear()
                    departmentList.clear()
                    lecturerList.clear()
                    facultyList.addAll(getFacultyList().await())
                    view.facultyListUpdated()
                    view.departmentListUpdated()
                    view.lecturerListUpdated()

                    view.hideLoading()
                },

                isNeedAuthorization = {
                    val expireTime = privatePreferences.getLong("welvador_token_expire_time")
                    expireTime == 0L || System.currentTimeMillis() > expireTime
                }
        )
    }

    /**
     * Without a faculty there is nothing to query.
     */
    private fun loadDepartmentList() {
        if (selectedFaculty != null) {
            launchWithAuthorizationAttemptErrorHandler(
                    Dispatchers.Main,

                    view.uiResolution,

                    onError = { view.hideLoading() },

                    onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },

                    forceAuthorization = {
                        welvadorAuth().await()
                    },

                    block = {
                        view.showLoading()

                        departmentList.clear()
                        lecturerList.clear()
                        departmentList.addAll(
                                getDepartmentListByFaculty(Bundle().apply {
                                    // selectedFaculty is read when the block runs, not captured
                                    // when loadDepartmentList is called.
                                    putParcelable("faculty", selectedFaculty)
                                }).await()
                        )
                        view.departmentListUpdated()
                        view.lecturerListUpdated()

                        view.hideLoading()
                    },

                    isNeedAuthorization = {
                        val expireTime = privatePreferences.getLong("welvador_token_expire_time")
                        expireTime == 0L || System.currentTimeMillis() > expireTime
                    }
            )
        } else {
            // The lists are cleared locally and the view is notified, with no network call and no
            // loading indicator.
            departmentList.clear()
            lecturerList.clear()
            view.departmentListUpdated()
            view.lecturerListUpdated()
        }
    }

    /**
     * This mirrors loadDepartmentList one level down. Only the lecturer list depends on the
     * department.
     */
    private fun loadLecturerList() {
        if (selectedDepartment != null) {
            launchWithAuthorizationAttemptErrorHandler(
                    Dispatchers.Main,

                    view.uiResolution,

                    onError = { view.hideLoading() },

                    onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },

                    forceAuthorization = {
                        welvadorAuth().await()
                    },

                    block = {
                        view.showLoading()

                        lecturerList.clear()
                        lecturerList.addAll(
                                getLecturerListByDepartment(Bundle().apply {
                                    // selectedDepartment is read when the block executes.
                                    putParcelable("department", selectedDepartment)
                                }).await()
                        )
                        view.lecturerListUpdated()
                        view.hideLoading()
                    },

                    isNeedAuthorization = {
                        val expireTime = privatePreferences.getLong("welvador_token_expire_time")
                        expireTime == 0L || System.currentTimeMillis() > expireTime
                    }
            )
        } else {
            // With no department selected, the lecturer picker is emptied immediately.
            lecturerList.clear()
            view.lecturerListUpdated()
        }
    }
}
