/*
 * Lists one faculty's groups by taking a Faculty from the Bundle, letting flags pick the local or
 * cloud reader, and passing the faculty id to that reader asynchronously.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.source.GroupReader
import ru.welvador.extensions.BadParamsException

class GetGroupListByFacultyUseCase(
        private val localGroupReader: GroupReader,
        private val cloudGroupReader: GroupReader
) : UseCase<List<Group>> {

    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val faculty: Faculty = (params?.get("faculty") ?: throw BadParamsException("faculty is missing or null!")) as Faculty
        // "local" wins; otherwise "cloud" is inverted; default is cloud
        val useLocal: Boolean =
                params?.get("local") as Boolean? ?:
                (params?.get("cloud") as Boolean?)?.not() ?:
                false

        if (useLocal)
            localGroupReader.readGroupListByFacultyId(faculty.id)
        else
            cloudGroupReader.readGroupListByFacultyId(faculty.id)
    }
}
