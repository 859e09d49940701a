/*
 * Kodein type token for resolving a use case that yields a Boolean.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase

internal class ScheduleSettingsControllerInstance11: TypeReference<UseCase<Boolean>>()
