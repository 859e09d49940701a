/*
 * Kodein type token for another binding of a use case returning Unit.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase

internal class ScheduleSettingsControllerInstance7: TypeReference<UseCase<Unit>>()
