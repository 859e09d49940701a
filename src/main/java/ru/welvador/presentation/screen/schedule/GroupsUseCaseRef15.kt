/*
 * Subclassing TypeReference keeps UseCase<List<Group>>, including the nested List argument,
 * readable at runtime for Kodein.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group

internal class GroupsUseCaseRef15 : TypeReference<UseCase<List<Group>>>()
