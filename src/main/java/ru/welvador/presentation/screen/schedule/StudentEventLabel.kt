/*
 * Builds a one-line label for a StudentEvent from its lecturer's full name, room and building.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.lecturerFullName

/**
 * Подпись события [StudentEvent]: «преподаватель - аудитория/корпус».
 */
object StudentEventLabel : (StudentEvent) -> CharSequence {
    /**
     * The lecturer comes first, then room and building joined by a slash: "A B", "101", "2" gives
     * "A B - 101/2".
     */
    override operator fun invoke(studentEvent: StudentEvent) =
        "${studentEvent.lecturerFullName} - ${studentEvent.room}/${studentEvent.building}"
}
