/*
 * Declares a read that returns the full list of lecturer departments.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.LecturerDepartment

interface LecturerDepartmentReader {
    fun readLecturerDepartmentList(): List<LecturerDepartment>
}
