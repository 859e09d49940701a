/*
 * Captures UseCase<List<Notification>> as a Kodein TypeReference, keeping nested type arguments
 * readable at runtime.
 */
package ru.welvador.presentation.screen.schedule

import com.github.salomonbrys.kodein.TypeReference
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Notification

internal class NotificationsUseCaseRef5 : TypeReference<UseCase<List<Notification>>>()
