/*
 * Kodein type token for a use case producing student events, with the list type preserved.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.StudentEvent

internal class ScheduleSettingsControllerInstance5 : TypeReference<UseCase<List<StudentEvent>>>()
