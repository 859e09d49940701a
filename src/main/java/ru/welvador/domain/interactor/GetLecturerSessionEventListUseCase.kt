/*
 * Loads a lecturer's session events from one of two readers chosen by Bundle flags. invoke starts
 * the work on Dispatchers.Default and returns a Deferred the caller must await. The lecturer id
 * taken from the Bundle goes straight to the chosen reader.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.extensions.BadParamsException

class GetLecturerSessionEventListUseCase(private val localLecturerEventReader: LecturerEventReader, private val cloudLecturerEventReader: LecturerEventReader) : UseCase<List<LecturerSessionEvent>> {
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // A missing or null "lecturer" entry raises BadParamsException inside the async block.
        val lecturer = (params?.get("lecturer") ?: throw BadParamsException("lecturer is missing or null!")) as Lecturer
        // A present "local" flag wins. Otherwise the negated "cloud" flag decides, and with
        // neither flag the cloud reader is used; for example, cloud=false alone gives
        // useLocal=true.
        val useLocal = params?.get("local") as Boolean? ?: (params?.get("cloud") as Boolean?)?.not() ?: false
        if (useLocal) {
            localLecturerEventReader.readLecturerSessionEventListByLecturerId(lecturer.id)
        } else {
            cloudLecturerEventReader.readLecturerSessionEventListByLecturerId(lecturer.id)
        }
    }
}
