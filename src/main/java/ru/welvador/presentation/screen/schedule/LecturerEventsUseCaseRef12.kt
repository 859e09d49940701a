/*
 * Captures UseCase<List<LecturerEvent>> as a Kodein TypeReference so the list's element type
 * survives erasure.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.LecturerEvent

internal class LecturerEventsUseCaseRef12 : TypeReference<UseCase<List<LecturerEvent>>>()
