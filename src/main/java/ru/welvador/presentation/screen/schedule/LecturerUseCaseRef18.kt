/*
 * Kodein TypeReference preserving UseCase<Lecturer>, whose type argument would otherwise be erased
 * on the JVM.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer

internal class LecturerUseCaseRef18 : TypeReference<UseCase<Lecturer>>()
