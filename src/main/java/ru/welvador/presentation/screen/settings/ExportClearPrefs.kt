/*
 * Function applied to a Preferences.Editor that deletes the exported_calendar key and nothing
 * else.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.common.Preferences

private object ExportClearPrefs : Function1<Preferences.Editor, Unit> {
        override fun invoke(prefs: Preferences.Editor) {
            prefs.delete("exported_calendar")
        }
    }
