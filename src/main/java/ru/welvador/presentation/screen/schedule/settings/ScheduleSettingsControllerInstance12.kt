/*
 * Kodein type token used to resolve a Preferences instance by type.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.Preferences

internal class ScheduleSettingsControllerInstance12 : TypeReference<Preferences>()
