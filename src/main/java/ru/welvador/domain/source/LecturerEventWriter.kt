/*
 * Declares per-lecturer storage of regular events and of session events as two separate kinds.
 * Each kind has its own write and its own delete, and both are keyed by the same lecturer id.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent

interface LecturerEventWriter {
    fun writeLecturerEventListByLecturerId(lecturerId: String, lecturerEventList: List<LecturerEvent>)
    fun writeLecturerSessionEventListByLecturerId(lecturerId: String, lecturerSessionEventList: List<LecturerSessionEvent>)
    fun deleteLecturerEventListByLecturerId(lecturerId: String)
    fun deleteLecturerSessionEventListByLecturerId(lecturerId: String)
}
