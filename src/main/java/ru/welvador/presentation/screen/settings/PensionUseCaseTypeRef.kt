/*
 * Kodein TypeReference subclass that preserves the generic argument of UseCase<Pension> at
 * runtime.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Pension

private class PensionUseCaseTypeRef : TypeReference<UseCase<Pension>>()
