/*
 * Subclassing TypeReference keeps UseCase<List<StudentEvent>> fully typed at runtime, nested
 * arguments included, for Kodein.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.StudentEvent

internal class StudentEventsUseCaseRef10 : TypeReference<UseCase<List<StudentEvent>>>()
