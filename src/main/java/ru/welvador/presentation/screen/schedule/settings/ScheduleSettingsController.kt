/*
 * Drives a settings screen that lists the saved schedules, student groups and lecturers, and lets
 * the user select, delete, refresh or edit them and pick a subgroup. loadGroupTypeList rebuilds
 * scheduleTypeList from the group and lecturer use cases, marks the stored selection and pushes
 * each change to the view. The view's callbacks pass back a (typeIndex, itemIndex) pair that
 * indexes into that same list, so the list has to be loaded before any item callback arrives. The
 * current selection lives in publicPreferences under schedule_type, group_id, lecturer_id and
 * current_subgroup, and deleting the selected item clears it. Refreshing runs behind an
 * authorization check, then updates the session data, the app shortcuts and the widgets.
 */
package ru.welvador.presentation.screen.schedule.settings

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
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.Subgroup
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.isNotEmpty
import ru.welvador.domain.model.simpleName
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.extensions.toParcelable
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.common.addDynamicShortcutToStack
import ru.welvador.presentation.common.setScheduleIcon
import ru.welvador.presentation.common.setScheduleIntent
import ru.welvador.presentation.viewmodel.ScheduleTypeGroup
import ru.welvador.presentation.viewmodel.ScheduleTypeItem
import ru.welvador.presentation.widget.updateScheduleWidgets
import java.util.Date

internal class ScheduleSettingsController(bundle: Bundle) : BaseController(bundle), ScheduleSettingsContract.Controller {
    override val view: ScheduleSettingsContract.View by with(this).instance()

    /**
     * Rebuilt by loadGroupTypeList with exactly two entries, the Student group first and the
     * Lecturer group second, even when either is empty; the view's indexes point into this list.
     */
    override val scheduleTypeList = mutableListOf<ScheduleTypeGroup>()

    private val controllerRegistry: ControllerRegistry by instance()

    private val welvadorAuth: UseCase<Unit> by instance(tag = "auth")

    private val getGroupList: UseCase<List<Group>> by instance(tag = "get_group_list")
    private val getStudentEventList: UseCase<List<StudentEvent>> by instance(tag = "get_student_schedule")
    private val getLecturerList: UseCase<List<Lecturer>> by instance(tag = "get_lecturer_list")
    private val deleteStudentEventList: UseCase<Unit> by instance(tag = "delete_student_schedule")
    private val deleteLecturerEventList: UseCase<Unit> by instance(tag = "delete_lecturer_schedule")
    private val updateSchedule: UseCase<Unit> by instance(tag = "update_schedule")
    private val updateSession: UseCase<Updates> by instance(tag = "update_session")
    internal val isEmptySession: UseCase<Boolean> by instance(tag = "is_empty_session_event_list")

    /**
     * Holds the selection keys read and written here; privatePreferences holds the token expiry
     * time and the session-empty flag.
     */
    internal val publicPreferences: Preferences by instance(tag = "public")
    private val privatePreferences: Preferences by instance(tag = "private")

    override fun createView(container: ViewGroup): View {
        // The view is created before the load starts because loadGroupTypeList reports its results
        // through it.
        val view = this.view.createView(container)
        loadGroupTypeList()
        return view
    }

    override fun onDestroyView(view: View) {
        // Closes the term-part dialog so it is not left showing once the view is gone.
        this.view.hideSelectScheduleTermPartDialog()
        super.onDestroyView(view)
    }

    override fun onNavigationPressed() {
        router.popCurrentController()

        // Widgets are refreshed on leaving so they show any selection, subgroup or deletion made
        // on this screen.
        activity?.updateScheduleWidgets()
    }

    override fun onSubgroupChanged(subgroup: Subgroup) {
        // Stores the numeric subgroup value, which loadGroupTypeList reads back with a default of
        // 0.
        publicPreferences.editor().use { putInt("current_subgroup", subgroup.value) }

        activity?.updateScheduleWidgets()
    }

    override fun onScheduleTypeSelected(type: ScheduleType) {
        // Both add screens get is_save_result set to true; any other ScheduleType falls into the
        // empty else and does nothing.
        when (type) {
            ScheduleType.STUDENT -> {
                pushControllerWithAnimation(
                    controllerRegistry.get(
                        "add_student_schedule",
                        Bundle().apply { putBoolean("is_save_result", true) }
                    )
                )
            }
            ScheduleType.LECTURER -> {
                pushControllerWithAnimation(
                    controllerRegistry.get(
                        "add_lecturer_schedule",
                        Bundle().apply { putBoolean("is_save_result", true) }
                    )
                )
            }
            else -> {
            }
        }
    }

    override fun onScheduleGroupPressed(typeIndex: Int, itemIndex: Int) {
        // The indexes are resolved before the coroutine starts, so an out-of-range pair throws
        // here rather than inside the error handler.
        val groupType = scheduleTypeList[typeIndex]
        val groupItem = groupType.items[itemIndex]

        launchWithErrorHandler(context = Dispatchers.Main) {
            // Stores the pressed schedule as the current one, updates the drawer's session item
            // and the widgets, and reloads the list with its new selection.
            scheduleGroupPressedBody(groupItem, groupType)
        }
    }

    override fun onScheduleGroupDelete(typeIndex: Int, itemIndex: Int) {
        val groupItem = scheduleTypeList[typeIndex].items[itemIndex]

        // Only a student group with isModified set asks for confirmation first; the dialog answers
        // through onConfirmScheduleDelete with the same indexes, while lecturers are deleted at
        // once.
        if (groupItem is ScheduleTypeItem.Student && groupItem.group.isModified.value) view.showConfirmDeleteDialog(typeIndex, itemIndex)
        else deleteScheduleGroup(typeIndex, itemIndex)
    }

    override fun onScheduleGroupUpdate(typeIndex: Int, itemIndex: Int) {
        val groupItem = scheduleTypeList[typeIndex].items[itemIndex]

        // Same rule as deletion: a modified student group needs confirmation through
        // onConfirmScheduleUpdate before updateScheduleGroup runs.
        if (groupItem is ScheduleTypeItem.Student && groupItem.group.isModified.value) view.showConfirmUpdateDialog(typeIndex, itemIndex)
        else updateScheduleGroup(typeIndex, itemIndex)
    }

    override fun onConfirmScheduleDelete(typeIndex: Int, itemIndex: Int) {
        deleteScheduleGroup(typeIndex, itemIndex)
    }

    override fun onConfirmScheduleUpdate(typeIndex: Int, itemIndex: Int) {
        updateScheduleGroup(typeIndex, itemIndex)
    }

    override fun onScheduleGroupEdit(typeIndex: Int, itemIndex: Int) {
        val groupType = scheduleTypeList[typeIndex]

        // Only student groups can be edited; a lecturer index is ignored.
        if (groupType is ScheduleTypeGroup.Student) {
            val groupItem = groupType.items[itemIndex]

            launchWithErrorHandler(context = Dispatchers.Main) {
                val bundle = Bundle().apply {
                    putParcelable("group", groupItem.group)
                    putBoolean("local", true)
                }
                val eventList = getStudentEventList(bundle).await()

                // Groups the events by (termNumber, termPart, subGroupNumber) and only the keys
                // are used. For example, events in term 1 for subgroups 0 and 1 of the same part
                // give two keys. mutableMapOf keeps insertion order, so the dialog lists them in
                // order of first appearance.
                val termPartList = mutableMapOf<Triple<Int, TermPart, Int>, MutableList<StudentEvent>>()
                eventList.forEach {
                    termPartList
                        .getOrPut(Triple(it.termNumber, it.termPart, it.subGroupNumber)) { mutableListOf() }
                        .add(it)
                }

                view.showSelectScheduleTermPartDialog(groupItem.group, termPartList.keys.toMutableList())
            }
        }
    }

    override fun onTermPartSelected(group: Group, termPart: Triple<Int, TermPart, Int>) {
        launchWithErrorHandler(context = Dispatchers.Main) {
            pushControllerWithAnimation(
                controllerRegistry.get(
                    "schedule_editor",
                    Bundle().apply {
                        // The triple is split into separate extras, with the TermPart stored as
                        // its int value.
                        putParcelable("group", group)
                        putInt("term_number", termPart.first)
                        putInt("term_part", termPart.second.value)
                        putInt("subgroup", termPart.third)
                    }
                )
            )
        }
    }

    fun loadGroupTypeList() {
        launchWithErrorHandler(context = Dispatchers.Main, resolution = view.uiResolution) {
            // Both lists are requested with the local flag set, then sorted for display: groups by
            // name, lecturers by simpleName.
            val groupList = getGroupList(Bundle().apply { putBoolean("local", true) }).await().sortedBy { it.name }
            val lecturerList = getLecturerList(Bundle().apply { putBoolean("local", true) }).await().sortedBy { it.simpleName }

            // Clearing first keeps a reload from adding a second pair of groups.
            scheduleTypeList.clear()
            scheduleTypeList.add(ScheduleTypeGroup.Student(groupList.mapTo(mutableListOf()) { group ->
                ScheduleTypeItem.Student(group.name, Date(group.termDate), group)
            }))
            scheduleTypeList.add(ScheduleTypeGroup.Lecturer(lecturerList.mapTo(mutableListOf()) { lecturer ->
                ScheduleTypeItem.Lecturer(lecturer.simpleName, lecturer.departmentName, lecturer)
            }))

            // The empty layout is shown only when there are neither groups nor lecturers.
            if (groupList.isEmpty() && lecturerList.isEmpty()) view.showEmptyLayout() else view.hideEmptyLayout()

            view.scheduleTypeListUpdated()

            // With nothing stored the selection defaults to STUDENT. A stored string that is not a
            // ScheduleType constant makes valueOf throw.
            val selectedScheduleType = publicPreferences
                .getString("schedule_type", ScheduleType.STUDENT.name).let { ScheduleType.valueOf(it) }

            when (selectedScheduleType) {
                ScheduleType.STUDENT -> {
                    val selectedGroupId = publicPreferences.getString("group_id")

                    val groupTypeIndex = scheduleTypeList.indexOfFirst { it.type == selectedScheduleType }

                    if (groupTypeIndex >= 0) {
                        // Finds the item whose group id equals the stored group_id; a missing or
                        // unknown id leaves every item unselected.
                        val groupItemIndex = scheduleTypeList[groupTypeIndex].items.indexOfFirst { it is ScheduleTypeItem.Student && it.group.id == selectedGroupId }

                        if (groupItemIndex >= 0) {
                            // Marks the item and refreshes just that row instead of the whole
                            // list.
                            scheduleTypeList[groupTypeIndex].items[groupItemIndex].isSelected = true

                            view.scheduleTypeUpdated(groupTypeIndex, groupItemIndex)
                        }
                    }

                    // The subgroup picker appears only when the selected group has at least one
                    // event with a subGroupNumber other than 0; otherwise the container is left as
                    // it is.
                    val group = groupList.firstOrNull { it.id == selectedGroupId }

                    if (group != null) {
                        val bundle = Bundle().apply {
                            putParcelable("group", group)
                            putBoolean("local", true)
                        }
                        val eventList = getStudentEventList(bundle).await()

                        if (eventList.any { it.subGroupNumber != 0 }) {
                            view.showSubgroupContainer()
                            // Restores the saved subgroup, defaulting to 0 when none was stored.
                            view.selectSubgroup(Subgroup.valueOfFromValue(publicPreferences.getInt("current_subgroup", 0)))
                        }
                    }
                }
                ScheduleType.LECTURER -> {
                    val selectedLecturerId = publicPreferences.getString("lecturer_id")

                    val lecturerTypeIndex = scheduleTypeList.indexOfFirst { it.type == selectedScheduleType }

                    if (lecturerTypeIndex >= 0) {
                        // Mirrors the student branch, matching the stored lecturer_id against
                        // lecturer ids.
                        val lecturerItemIndex = scheduleTypeList[lecturerTypeIndex].items.indexOfFirst { it is ScheduleTypeItem.Lecturer && it.lecturer.id == selectedLecturerId }

                        if (lecturerItemIndex >= 0) {
                            scheduleTypeList[lecturerTypeIndex].items[lecturerItemIndex].isSelected = true

                            view.scheduleTypeUpdated(lecturerTypeIndex, lecturerItemIndex)
                        }
                    }
                }
                else -> {
                }
            }

            // Drop shortcuts whose group or lecturer no longer exists
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // ShortcutManager exists only from API 25 (N_MR1), hence the version check;
                // shortcut ids are group or lecturer ids.
                activity?.let { activity ->
                    val shortcutManager = activity.getSystemService(ShortcutManager::class.java)
                    shortcutManager.dynamicShortcuts.forEach { shortcut ->
                        if (groupList.none { it.id == shortcut.id } && lecturerList.none { it.id == shortcut.id }) {
                            // Each stale shortcut is removed with its own call. For example, with
                            // groups A and B saved and shortcuts A and C, only C is removed.
                            shortcutManager.removeDynamicShortcuts(listOf(shortcut.id))
                        }
                    }
                }
            }
        }
    }

    private fun deleteScheduleGroup(typeIndex: Int, itemIndex: Int) {
        launchWithErrorHandler(context = Dispatchers.Main, resolution = view.uiResolution) {
            // The indexes are read inside the coroutine, so they are checked against the list as
            // it is when the block runs.
            val groupType = scheduleTypeList[typeIndex]
            val groupItem = groupType.items[itemIndex]

            when (groupType) {
                is ScheduleTypeGroup.Student -> {
                    // The group's events are deleted first, then its shortcut of the same id, and
                    // only then is the item dropped from the in-memory list.
                    deleteStudentEventList(Bundle().apply { putParcelable("group", (groupItem as ScheduleTypeItem.Student).group) }).await()

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) activity?.let {
                        it.getSystemService(ShortcutManager::class.java)
                            .removeDynamicShortcuts(listOf((groupItem as ScheduleTypeItem.Student).group.id))
                    }

                    groupType.items.remove(groupItem)
                }
                is ScheduleTypeGroup.Lecturer -> {
                    deleteLecturerEventList(Bundle().apply { putParcelable("lecturer", (groupItem as ScheduleTypeItem.Lecturer).lecturer) }).await()

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) activity?.let {
                        it.getSystemService(ShortcutManager::class.java)
                            .removeDynamicShortcuts(listOf((groupItem as ScheduleTypeItem.Lecturer).lecturer.id))
                    }

                    groupType.items.remove(groupItem)
                }
            }

            // Deleting the selected item clears all three selection keys, so the next load falls
            // back to STUDENT with no group chosen.
            if (groupItem.isSelected) publicPreferences.editor().use {
                delete("schedule_type")
                delete("group_id")
                delete("lecturer_id")
            }

            // The view is told the old indexes, which now point past the removed item.
            view.scheduleTypeDeleted(typeIndex, itemIndex)
        }

        activity?.updateScheduleWidgets()
    }

    private fun updateScheduleGroup(typeIndex: Int, itemIndex: Int) {
        val groupType = scheduleTypeList[typeIndex]
        // The item is captured before authorization, so the block works on this instance even if
        // the list changes meanwhile.
        val groupItem = groupType.items[itemIndex]

        view.showLoading()

        // onError hides the loading indicator, onUnauthorized logs out toward the login
        // controller, forceAuthorization runs the auth use case, and isNeedAuthorization asks for
        // authorization when the stored expiry time is 0 or already passed.
        launchWithAuthorizationAttemptErrorHandler(
            context = Dispatchers.Main,
            resolution = view.uiResolution,
            onError = { view.hideLoading() },
            onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
            forceAuthorization = { welvadorAuth().await() },
            block = {
                val bundle = Bundle()
                when (groupItem) {
                    is ScheduleTypeItem.Student -> {
                        // Both list keys are always present: one holds the item and the other is
                        // empty.
                        bundle.putParcelableArrayList("groups_need_to_updated", arrayListOf(groupItem.group))
                        bundle.putParcelableArrayList("lecturers_need_to_updated", arrayListOf())
                    }
                    is ScheduleTypeItem.Lecturer -> {
                        bundle.putParcelableArrayList("lecturers_need_to_updated", arrayListOf(groupItem.lecturer))
                        bundle.putParcelableArrayList("groups_need_to_updated", arrayListOf())
                    }
                }
                updateSchedule(bundle).await()

                val sessionBundle = Bundle()
                when (groupItem) {
                    is ScheduleTypeItem.Student -> {
                        // The session update gets a bundle of the same shape as the schedule
                        // update.
                        sessionBundle.putParcelableArrayList("groups_need_to_updated", arrayListOf(groupItem.group))
                        sessionBundle.putParcelableArrayList("lecturers_need_to_updated", arrayListOf())
                    }
                    is ScheduleTypeItem.Lecturer -> {
                        sessionBundle.putParcelableArrayList("lecturers_need_to_updated", arrayListOf(groupItem.lecturer))
                        sessionBundle.putParcelableArrayList("groups_need_to_updated", arrayListOf())
                    }
                }
                val updates = updateSession(sessionBundle).await()

                val isEmptySessionEventList = privatePreferences.getBoolean("session_event_list_is_empty")
                setMenuItemEnabled(R.id.home_drawer_session, !isEmptySessionEventList)

                when {
                    // After a refresh a student group is no longer marked modified, so later
                    // deletes and updates skip the confirmation dialog; the item is replaced by a
                    // copy. Lecturer items stay unchanged.
                    groupType is ScheduleTypeGroup.Student && groupItem is ScheduleTypeItem.Student -> {
                        groupType.items[itemIndex] = groupItem.copy(group = groupItem.group.copy(isModified = false.toParcelable()))
                    }
                }

                view.hideLoading()
                view.scheduleUpdated(typeIndex, itemIndex, groupItem.name)

                if (updates.isNotEmpty) {
                    // The session message follows the schedule message 1000 ms later, and only
                    // when updateSession returned non-empty Updates.
                    delay(1000)

                    view.sessionUpdated(typeIndex, itemIndex, groupItem.name)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) activity?.let { activity ->
                    val shortcutManager = activity.getSystemService(ShortcutManager::class.java)
                    when (groupItem) {
                        is ScheduleTypeItem.Student -> {
                            // The shortcut id is the group id, so a refresh either adds a new
                            // shortcut or updates the one that already exists.
                            val shortcutExists = shortcutManager.dynamicShortcuts.any { it.id == groupItem.group.id }

                            val shortcutInfo = ShortcutInfo.Builder(activity, groupItem.group.id)
                                .setShortLabel(groupItem.group.name)
                                .setLongLabel(String.format(activity.getString(R.string.shortcut_group_schedule), groupItem.group.name))
                                .setScheduleIcon(activity, groupItem.group)
                                .setScheduleIntent(activity, groupItem.group)

                            if (!shortcutExists) {
                                shortcutManager.addDynamicShortcutToStack(shortcutInfo)
                            } else {
                                // An existing shortcut is rebuilt with rank 0, which moves it to
                                // the front of the app's dynamic shortcuts.
                                shortcutManager.updateShortcuts(listOf(shortcutInfo.setRank(0).build()))
                            }
                        }
                        is ScheduleTypeItem.Lecturer -> {
                            val shortcutExists = shortcutManager.dynamicShortcuts.any { it.id == groupItem.lecturer.id }

                            // Lecturer shortcuts follow the student pattern, keyed by lecturer id
                            // and labelled with simpleName.
                            val shortcutInfo = ShortcutInfo.Builder(activity, groupItem.lecturer.id)
                                .setShortLabel(groupItem.lecturer.simpleName)
                                .setLongLabel(String.format(activity.getString(R.string.shortcut_lecturer_schedule), groupItem.lecturer.simpleName))
                                .setScheduleIcon(activity, groupItem.lecturer)
                                .setScheduleIntent(activity, groupItem.lecturer)

                            if (!shortcutExists) {
                                shortcutManager.addDynamicShortcutToStack(shortcutInfo)
                            } else {
                                shortcutManager.updateShortcuts(listOf(shortcutInfo.setRank(0).build()))
                            }
                        }
                    }
                }

                activity?.updateScheduleWidgets()
            },
            isNeedAuthorization = {
                val tokenExpireTime = privatePreferences.getLong("welvador_token_expire_time")

                tokenExpireTime == 0L || System.currentTimeMillis() > tokenExpireTime
            }
        )
    }
}
