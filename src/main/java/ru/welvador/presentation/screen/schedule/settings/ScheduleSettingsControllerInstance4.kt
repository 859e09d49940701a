/*
 * Kodein type token that keeps the List<Group> result type of a use case for lookup.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group

internal class ScheduleSettingsControllerInstance4 : TypeReference<UseCase<List<Group>>>()
