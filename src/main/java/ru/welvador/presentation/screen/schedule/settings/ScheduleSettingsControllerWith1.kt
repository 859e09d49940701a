/*
 * Kodein type token for resolving the schedule settings controller itself by type.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

internal class ScheduleSettingsControllerWith1 : TypeReference<ScheduleSettingsController>()
