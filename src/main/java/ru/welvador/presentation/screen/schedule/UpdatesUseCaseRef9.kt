/*
 * Captures UseCase<Updates> as a Kodein TypeReference so its Updates argument remains visible at
 * runtime.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Updates

internal class UpdatesUseCaseRef9 : TypeReference<UseCase<Updates>>()
