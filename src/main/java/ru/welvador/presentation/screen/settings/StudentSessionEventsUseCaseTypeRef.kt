/*
 * Kodein TypeReference that preserves the nested UseCase<List<StudentSessionEvent>> type for
 * runtime dependency resolution.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.StudentSessionEvent

private class StudentSessionEventsUseCaseTypeRef : TypeReference<UseCase<List<StudentSessionEvent>>>()
