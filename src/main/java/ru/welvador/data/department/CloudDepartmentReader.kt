/*
 * Implements DepartmentReader by asking DepartmentApi for one faculty's departments and returning
 * the data of that response unchanged.
 */
package ru.welvador.data.department

import ru.welvador.domain.model.Department
import ru.welvador.domain.source.DepartmentReader

internal class CloudDepartmentReader(
    private val departmentApi: DepartmentApi,
) : DepartmentReader {
    override fun readDepartmentListByFacultyId(facultyId: String): List<Department> {
        return departmentApi.getDepartmentListByFacultyId(facultyId).data
    }
}
