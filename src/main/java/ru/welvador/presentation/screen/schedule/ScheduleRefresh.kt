/*
 * Suspending refresh on ScheduleController in which each step awaits its result before the next
 * starts. It reports deleted groups, syncs user info and pushes lecturer and group updates. Then,
 * only if a preference allows it, it checks schedule and session updates and sets the session menu
 * item.
 */
package ru.welvador.presentation.screen.schedule

import android.os.Bundle
import ru.welvador.R
import ru.welvador.domain.model.itemsString
import ru.welvador.domain.model.isNotEmpty

internal suspend fun ScheduleController.refreshSchedule() {
    val groupList = checkGroupIsActive().await()

    if (groupList.isNotEmpty()) view.scheduleDeleted(groupList.joinToString(", ", transform = GroupNameTransform))

    val isListEmpty = getGroupList(Bundle().apply { putBoolean("local", true) }).await().isEmpty()
    // The flag is true only when no locally stored groups exist.
    val userUpdates = getUserInfo(Bundle().apply { putBoolean("need_to_select_schedule", isListEmpty) }).await()
    if (userUpdates.isNotEmpty) {
        updateSchedule(Bundle().apply {
            putParcelableArrayList("lecturers_need_to_updated", ArrayList(userUpdates.lecturers.keys))
            putParcelableArrayList("groups_need_to_updated", ArrayList(userUpdates.groups.keys))
        }).await()
    }

    // A false value ends the refresh here, so the update checks and the session menu item below
    // are skipped.
    if (!publicPreferences.getBoolean("do_not_show_again_update_dialog", true)) return

    scheduleUpdates = checkUpdates().await()
    if (scheduleUpdates.isNotEmpty) view.showUpdateScheduleDialog(scheduleUpdates.itemsString)

    val sessionUpdates = updateSession().await()
    if (sessionUpdates.isNotEmpty) {
        view.sessionUpdated(sessionUpdates.itemsString)
    }

    setMenuItemEnabled(
        R.id.home_drawer_session,
        !privatePreferences.getBoolean("session_event_list_is_empty")
    )
}
