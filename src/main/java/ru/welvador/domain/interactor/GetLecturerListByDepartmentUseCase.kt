/*
 * Lists a department's lecturers from the local or the cloud reader, chosen by the "local" and
 * "cloud" flags in params and keyed by the id of the Department under "department"; the read runs
 * in GlobalScope.async on the Default dispatcher and the Deferred is returned.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.Department
import ru.welvador.domain.source.LecturerReader
import ru.welvador.extensions.BadParamsException

class GetLecturerListByDepartmentUseCase(
    private val localLecturerReader: LecturerReader,
    private val cloudLecturerReader: LecturerReader
) :
    UseCase<List<Lecturer>> {
    override suspend fun invoke(params: Bundle?) =
        GlobalScope.async(Dispatchers.Default) {
            // "local" wins; otherwise falls back to the inverse of "cloud", then to false
            val local = (params?.get("local") ?: (params?.get("cloud") as Boolean?)?.not() ?: false) as Boolean
            // Although the flag is read first, a missing department still throws
            // BadParamsException before either reader is called, so null params fail here rather
            // than defaulting to the cloud reader.
            val department = (params?.get("department")
                ?: throw BadParamsException("department is missing or null!")) as Department
            if (local)
                localLecturerReader.readLecturerListByDepartmentId(department.id)
            else
                cloudLecturerReader.readLecturerListByDepartmentId(department.id)
        }
}
