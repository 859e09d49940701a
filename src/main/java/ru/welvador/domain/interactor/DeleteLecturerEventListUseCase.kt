/*
 * Removes one lecturer and its timetable. It reads a Lecturer from the bundle, deletes that
 * lecturer's regular and session events by id, and only then deletes the lecturer row, all inside
 * a GlobalScope Deferred.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerEventWriter
import ru.welvador.domain.source.LecturerWriter
import ru.welvador.extensions.BadParamsException

class DeleteLecturerEventListUseCase(
    private val localLecturerWriter: LecturerWriter,
    private val localLecturerEventWriter: LecturerEventWriter
) : UseCase<Unit> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {

        // A missing or null "lecturer" entry throws BadParamsException, and a value of another
        // type throws ClassCastException; either surfaces when the Deferred is awaited.
        val lecturer = (params?.get("lecturer") ?: throw BadParamsException("lecturer is missing or null!")) as Lecturer

        localLecturerEventWriter.deleteLecturerEventListByLecturerId(lecturer.id)
        localLecturerEventWriter.deleteLecturerSessionEventListByLecturerId(lecturer.id)
        localLecturerWriter.deleteLecturerById(lecturer.id)
    }
}
