/*
 * Lists all lecturers from the local or the cloud reader, chosen by the "local" and "cloud" flags
 * in params, running in GlobalScope.async on the Default dispatcher and returning the Deferred.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerReader

class GetLecturerListUseCase(
    private val localLecturerReader: LecturerReader,
    private val cloudLecturerReader: LecturerReader
) :
    UseCase<List<Lecturer>> {
    override suspend fun invoke(params: Bundle?) =
        GlobalScope.async(Dispatchers.Default) {
            // "local" wins; otherwise falls back to the inverse of "cloud", then to false
            val local = (params?.get("local") ?: (params?.get("cloud") as Boolean?)?.not() ?: false) as Boolean
            // No key is required here: with null params the flag falls back to false and the cloud
            // reader is used.
            if (local)
                localLecturerReader.readLecturerList()
            else
                cloudLecturerReader.readLecturerList()
        }
}
