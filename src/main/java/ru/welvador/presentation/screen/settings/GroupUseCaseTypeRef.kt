/*
 * Kodein TypeReference that keeps the full UseCase<Group> type for dependency resolution.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group

private class GroupUseCaseTypeRef : TypeReference<UseCase<Group>>()
