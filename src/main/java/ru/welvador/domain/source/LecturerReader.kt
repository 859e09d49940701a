/*
 * Declares lecturer lookups, either by department or by id, plus a check on whether a lecturer id
 * is known. Only the department query declares IOException.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.Lecturer

interface LecturerReader {
    fun readLecturerList(): List<Lecturer>
    @Throws(IOException::class)
    fun readLecturerListByDepartmentId(departmentId: String): List<Lecturer>
    fun readLecturerDetailsById(lecturerId: String): Lecturer
    fun containsLecturerById(lecturerId: String): Boolean
}
