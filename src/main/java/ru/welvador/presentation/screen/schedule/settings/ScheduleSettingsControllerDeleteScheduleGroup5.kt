/*
 * Clears the saved schedule choice by deleting the schedule type, group id and lecturer id keys
 * through a preferences editor.
 */
package ru.welvador.presentation.screen.schedule.settings

import ru.welvador.domain.common.Preferences

private object ScheduleSettingsControllerDeleteScheduleGroup5 : (Preferences.Editor) -> Unit {

    override fun invoke(editor: Preferences.Editor) {
        editor.delete("schedule_type")
        editor.delete("group_id")
        editor.delete("lecturer_id")
    }
}
