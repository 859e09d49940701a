/*
 * Loads the event list for the Lecturer passed under "lecturer", picking the local or the cloud
 * reader by flags in params; the read runs in GlobalScope.async on the Default dispatcher and the
 * Deferred is returned for awaiting.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.extensions.BadParamsException

class GetLecturerEventListUseCase(
    private val localLecturerEventReader: LecturerEventReader,
    private val cloudLecturerEventReader: LecturerEventReader
) : UseCase<List<LecturerEvent>> {
    override suspend fun invoke(params: Bundle?) =
        GlobalScope.async(Dispatchers.Default) {
            // A missing lecturer throws BadParamsException on await, and a value of another type
            // fails the cast.
            val lecturer = (params?.get("lecturer")
                ?: throw BadParamsException("lecturer is missing or null!")) as Lecturer
            // "local" wins; otherwise falls back to the inverse of "cloud", then to false
            val local = (params?.get("local") ?: (params?.get("cloud") as Boolean?)?.not() ?: false) as Boolean
            // Example: with no "local" and "cloud" set to true, local is false and the cloud
            // reader is used; with neither key, the cloud reader is used as well.
            if (local)
                localLecturerEventReader.readLecturerEventListByLecturerId(lecturerId = lecturer.id)
            else
                cloudLecturerEventReader.readLecturerEventListByLecturerId(lecturerId = lecturer.id)
        }
}
