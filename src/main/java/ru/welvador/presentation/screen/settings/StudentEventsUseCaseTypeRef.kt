/*
 * Kodein TypeReference that keeps UseCase<List<StudentEvent>> whole, so the list's element type is
 * not erased.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.StudentEvent

private class StudentEventsUseCaseTypeRef : TypeReference<UseCase<List<StudentEvent>>>()
