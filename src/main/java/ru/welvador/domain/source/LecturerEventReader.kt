/*
 * Declares reads of regular events and of session events, each keyed by lecturer id. It also
 * declares a group list that takes no lecturer id at all.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.Group
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent

interface LecturerEventReader {
    fun readLecturerEventListByLecturerId(lecturerId: String): List<LecturerEvent>
    fun readLecturerSessionEventListByLecturerId(lecturerId: String): List<LecturerSessionEvent>
    fun readLecturerGroupList(): List<Group>
}
