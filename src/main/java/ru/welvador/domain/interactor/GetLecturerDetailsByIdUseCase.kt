/*
 * Looks up one lecturer's details by the id stored under "lecturer_id" in params, running the read
 * in GlobalScope.async on the Default dispatcher and returning the Deferred.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerReader
import ru.welvador.extensions.BadParamsException

class GetLecturerDetailsByIdUseCase(private val localLecturerReader: LecturerReader) :
    UseCase<Lecturer> {
    override suspend fun invoke(params: Bundle?) =
        GlobalScope.async(Dispatchers.Default) {
            // Null params or a missing key throws BadParamsException inside the coroutine, so it
            // surfaces when the Deferred is awaited.
            val lecturerId = params?.get("lecturer_id")
                ?: throw BadParamsException("lecturer_id is missing or null!")
            localLecturerReader.readLecturerDetailsById(lecturerId = lecturerId as String)
        }
}
