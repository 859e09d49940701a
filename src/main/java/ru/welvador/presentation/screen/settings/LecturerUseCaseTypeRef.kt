/*
 * Kodein TypeReference subclass that keeps UseCase<Lecturer> intact for typed dependency lookup.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer

private class LecturerUseCaseTypeRef : TypeReference<UseCase<Lecturer>>()
