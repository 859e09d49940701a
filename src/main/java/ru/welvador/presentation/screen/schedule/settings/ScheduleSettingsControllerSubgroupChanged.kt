/*
 * When applied to a preferences editor, stores the chosen subgroup's numeric value under
 * current_subgroup as a reusable editor action.
 */
package ru.welvador.presentation.screen.schedule.settings

import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Subgroup

private class ScheduleSettingsControllerSubgroupChanged(private val subgroup: Subgroup) : (Preferences.Editor) -> Unit {
    override fun invoke(editor: Preferences.Editor) {
        editor.putInt("current_subgroup", subgroup.value)
    }
}
