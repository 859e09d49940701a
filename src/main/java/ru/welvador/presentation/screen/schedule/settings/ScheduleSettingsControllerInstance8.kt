/*
 * Kodein type token that resolves a use case returning Unit by type.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase

internal class ScheduleSettingsControllerInstance8: TypeReference<UseCase<Unit>>()
