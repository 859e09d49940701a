/*
 * Writes a lecturer's session event list to local storage under that lecturer's id. If the
 * lecturer or the list is missing or null, BadParamsException is thrown. The write runs in
 * GlobalScope.async on Dispatchers.Default, so errors reach the caller only through the returned
 * Deferred.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.source.LecturerEventWriter
import ru.welvador.extensions.BadParamsException

class SaveLecturerSessionEventListUseCase(private val localStudentEventWriter: LecturerEventWriter) : UseCase<Unit> {
    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val lecturer = params?.get("lecturer") as Lecturer?
            ?: throw BadParamsException("lecturer is missing or null!")
        // The element type is not checked here. The list goes to the writer unchecked.
        val sessionEventList = params?.get("lecturer_session_event_list") as ArrayList<LecturerSessionEvent>?
            ?: throw BadParamsException("lecturer_session_event_list is missing or null!")
        // Only the lecturer's id is used here, and the lecturer record itself is not saved.
        localStudentEventWriter.writeLecturerSessionEventListByLecturerId(lecturer.id, sessionEventList)
    }
}
