/*
 * Preferences editor action that removes the stored exported_calendar entry, dropping any recorded
 * calendar export.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.common.Preferences

private object DeleteEventsFromCalendarPrefs : Function1<Preferences.Editor, Unit> {
        override fun invoke(prefs: Preferences.Editor) {
            prefs.delete("exported_calendar")
        }
    }
