/*
 * Kodein TypeReference subclass preserving the generic type UseCase<Boolean> at runtime.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase

private class BooleanUseCaseTypeRef2 : TypeReference<UseCase<Boolean>>()
