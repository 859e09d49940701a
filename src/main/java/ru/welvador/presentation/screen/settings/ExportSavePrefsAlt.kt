/*
 * Editor action holding one ExportedCalendar and storing it as an object under exported_calendar,
 * the same key that DeleteEventsFromCalendarPrefs and ExportClearPrefs remove.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.screen.settings.viewmodel.ExportedCalendar

private class ExportSavePrefsAlt(private val exportedCalendar: ExportedCalendar) : Function1<Preferences.Editor, Unit> {
                        override fun invoke(prefs: Preferences.Editor) {
                            prefs.putObject("exported_calendar", exportedCalendar)
                        }
                    }
