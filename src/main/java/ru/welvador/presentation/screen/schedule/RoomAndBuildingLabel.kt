/*
 * Formats an event's location as room and building joined by a slash.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.StudentEvent

private object RoomAndBuildingLabel : (StudentEvent) -> String {
    override fun invoke(event: StudentEvent) = "${event.room}/${event.building}"
}
