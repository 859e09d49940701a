/*
 * Function reference that returns a lecturer event's timeStart when invoked.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.LecturerEvent

internal val timeStartKey = LecturerEvent::timeStart
