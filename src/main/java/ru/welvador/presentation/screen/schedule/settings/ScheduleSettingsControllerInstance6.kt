/*
 * Kodein type token for a use case producing lecturers, keeping List<Lecturer> visible for lookup.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer

internal class ScheduleSettingsControllerInstance6 : TypeReference<UseCase<List<Lecturer>>>()
