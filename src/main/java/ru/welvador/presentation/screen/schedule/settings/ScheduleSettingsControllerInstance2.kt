/*
 * Kodein type token through which the controller registry dependency is resolved by type.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.presentation.common.ControllerRegistry

internal class ScheduleSettingsControllerInstance2 : TypeReference<ControllerRegistry>()
