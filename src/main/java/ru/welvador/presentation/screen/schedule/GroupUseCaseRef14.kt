/*
 * Subclassing TypeReference keeps the generic type UseCase<Group> intact at runtime for Kodein.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group

internal class GroupUseCaseRef14 : TypeReference<UseCase<Group>>()
