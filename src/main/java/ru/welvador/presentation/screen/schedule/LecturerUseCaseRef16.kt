/*
 * Subclassing TypeReference keeps the generic type UseCase<Lecturer> intact at runtime for Kodein
 * lookups.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer

internal class LecturerUseCaseRef16 : TypeReference<UseCase<Lecturer>>()
