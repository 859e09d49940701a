/*
 * Applies a chosen group or lecturer as the current schedule: it checks for session events,
 * toggles the session drawer entry, saves the choice to public preferences, then refreshes widgets
 * and reloads the type list.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.os.Bundle
import android.os.Parcelable

import ru.welvador.R
import ru.welvador.presentation.viewmodel.ScheduleTypeGroup
import ru.welvador.presentation.viewmodel.ScheduleTypeItem
import ru.welvador.presentation.widget.updateScheduleWidgets

internal suspend fun ScheduleSettingsController.scheduleGroupPressedBody(
        item: ScheduleTypeItem,
        group: ScheduleTypeGroup
) {
    // Holds exactly one parcelable entry, keyed group or lecturer according to the item kind.
    val params = Bundle()
    when (item) {
        is ScheduleTypeItem.Student -> params.putParcelable("group", item.group as Parcelable)
        is ScheduleTypeItem.Lecturer -> params.putParcelable("lecturer", item.lecturer as Parcelable)
    }
    val isEmpty = isEmptySession(params).await()
    // The session menu entry is only available when the selected schedule has session events
    setMenuItemEnabled(R.id.home_drawer_session, !isEmpty)
    // Only the matching id key is written, and the other id keeps any earlier value.
    publicPreferences.editor().use {
        putString("schedule_type", group.type.name)
        when (item) {
            is ScheduleTypeItem.Student -> putString("group_id", item.group.id)
            is ScheduleTypeItem.Lecturer -> putString("lecturer_id", item.lecturer.id)
        }
    }
    activity?.apply { updateScheduleWidgets() }
    loadGroupTypeList()
}
