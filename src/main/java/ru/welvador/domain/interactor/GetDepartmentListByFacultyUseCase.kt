/*
 * Loads the departments of one faculty by taking a Faculty from the Bundle and passing its id to
 * the department reader, inside an async job on the default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Department
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.source.DepartmentReader
import ru.welvador.extensions.BadParamsException

class GetDepartmentListByFacultyUseCase(private val cloudDepartmentReader: DepartmentReader) : UseCase<List<Department>> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // A missing or null entry throws BadParamsException, and a non-Faculty value fails the
        // cast; either error comes back when the Deferred is awaited.
        val faculty: Faculty = (params?.get("faculty") ?: throw BadParamsException("faculty is missing or null!")) as Faculty

        cloudDepartmentReader.readDepartmentListByFacultyId(faculty.id)
    }
}
