/*
 * Kodein TypeReference that captures UseCase<List<LecturerEvent>>, so the nested list type
 * survives generic erasure.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.LecturerEvent

private class LecturerEventsUseCaseTypeRef : TypeReference<UseCase<List<LecturerEvent>>>()
