/*
 * Kodein TypeReference that holds the nested type UseCase<List<LecturerSessionEvent>>, which
 * subclassing preserves at runtime.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.LecturerSessionEvent

private class LecturerSessionEventsUseCaseTypeRef : TypeReference<UseCase<List<LecturerSessionEvent>>>()
