/*
 * Removes the stored group id and the schedule type through a given preferences editor.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.common.Preferences

internal object ClearGroupSelection : (Preferences.Editor) -> Unit {
    override fun invoke(editor: Preferences.Editor) {
        editor.delete("group_id")
        editor.delete("schedule_type")
    }
}
