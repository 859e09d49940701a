/*
 * Declares storing a whole lecturer and deleting one by its id alone.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.Lecturer

interface LecturerWriter {
    fun writeLecturer(lecturer: Lecturer)
    fun deleteLecturerById(lecturerId: String)
}
