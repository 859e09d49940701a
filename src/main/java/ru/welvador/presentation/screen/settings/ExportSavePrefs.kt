/*
 * Editor action that writes the captured ExportedCalendar under the exported_calendar key,
 * replacing any record already stored there.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.screen.settings.viewmodel.ExportedCalendar

private class ExportSavePrefs(private val exportedCalendar: ExportedCalendar) : Function1<Preferences.Editor, Unit> {
        override fun invoke(prefs: Preferences.Editor) {
            prefs.putObject("exported_calendar", exportedCalendar)
        }
    }
