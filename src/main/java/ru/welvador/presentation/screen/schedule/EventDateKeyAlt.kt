/*
 * Same as eventDateKey: a reference mapping a lecturer event to its eventDate.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.LecturerEvent

internal val eventDateKeyAlt = LecturerEvent::eventDate
