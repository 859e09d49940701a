/*
 * Kodein TypeReference that preserves the full UseCase<Group> generic type despite JVM type
 * erasure.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group

internal class GroupUseCaseRef17 : TypeReference<UseCase<Group>>()
