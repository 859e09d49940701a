/*
 * Kodein type token for resolving the schedule settings view by type.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

internal class ScheduleSettingsControllerInstance1 : TypeReference<ScheduleSettingsContract.View>()
