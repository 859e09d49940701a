/*
 * Kodein TypeReference keeping the UseCase<Unit> type argument available at runtime despite
 * erasure.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase

internal class UnitUseCaseRef3 : TypeReference<UseCase<Unit>>()
