/*
 * Kodein TypeReference subclass that captures UseCase<Unit> for typed dependency lookup.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase

private class UnitUseCaseTypeRef : TypeReference<UseCase<Unit>>()
