/*
 * Kodein TypeReference preserving the full UseCase<Updates> generic type, which JVM erasure would
 * otherwise drop.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Updates

internal class UpdatesUseCaseRef6 : TypeReference<UseCase<Updates>>()
