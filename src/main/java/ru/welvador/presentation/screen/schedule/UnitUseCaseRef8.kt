/*
 * Captures UseCase<Unit> as a Kodein TypeReference so its Unit argument survives erasure.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase

internal class UnitUseCaseRef8 : TypeReference<UseCase<Unit>>()
