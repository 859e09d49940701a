/*
 * Kodein type token that keeps UseCase<Updates> intact despite erasure, so that dependency
 * resolves by type.
 */
package ru.welvador.presentation.screen.schedule.settings

import com.github.salomonbrys.kodein.TypeReference

import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Updates

internal class ScheduleSettingsControllerInstance10: TypeReference<UseCase<Updates>>()
