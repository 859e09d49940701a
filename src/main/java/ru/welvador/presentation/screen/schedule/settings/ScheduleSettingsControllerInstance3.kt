/*
 * Kodein type token for resolving a use case whose result is Unit.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase

internal class ScheduleSettingsControllerInstance3 : TypeReference<UseCase<Unit>>()
