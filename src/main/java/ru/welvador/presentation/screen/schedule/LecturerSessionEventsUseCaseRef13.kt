/*
 * Kodein TypeReference keeping the full UseCase<List<LecturerSessionEvent>> generic type available
 * at runtime despite erasure.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.LecturerSessionEvent

internal class LecturerSessionEventsUseCaseRef13 : TypeReference<UseCase<List<LecturerSessionEvent>>>()
