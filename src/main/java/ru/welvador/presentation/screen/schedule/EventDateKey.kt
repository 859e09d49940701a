/*
 * Function reference that returns a lecturer event's eventDate when invoked.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.LecturerEvent

internal val eventDateKey = LecturerEvent::eventDate
