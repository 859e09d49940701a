/*
 * Kodein TypeReference subclass that captures UseCase<Boolean>, so its Boolean argument is not
 * lost to erasure.
 */
package ru.welvador.presentation.screen.settings

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase

private class BooleanUseCaseTypeRef : TypeReference<UseCase<Boolean>>()
