/*
 * Removes the stored lecturer id and the schedule type through a given preferences editor.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.common.Preferences

internal object ClearLecturerSelection : (Preferences.Editor) -> Unit {
    override fun invoke(editor: Preferences.Editor) {
        editor.delete("lecturer_id")
        editor.delete("schedule_type")
    }
}
