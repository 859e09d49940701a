/*
 * Declares a read of the departments that belong to one faculty; this read may throw IOException.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.Department

interface DepartmentReader {
    @Throws(IOException::class)
    fun readDepartmentListByFacultyId(facultyId: String): List<Department>
}
