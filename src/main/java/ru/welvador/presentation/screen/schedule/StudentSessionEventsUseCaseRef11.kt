/*
 * Kodein TypeReference preserving UseCase<List<StudentSessionEvent>>, so the list's element type
 * is not lost to erasure.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.StudentSessionEvent

internal class StudentSessionEventsUseCaseRef11 : TypeReference<UseCase<List<StudentSessionEvent>>>()
