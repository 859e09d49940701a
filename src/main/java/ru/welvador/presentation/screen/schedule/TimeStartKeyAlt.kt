/*
 * Same as timeStartKey: a reference mapping a lecturer event to its timeStart.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.LecturerEvent

internal val timeStartKeyAlt = LecturerEvent::timeStart
