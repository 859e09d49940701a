/*
 * Writes a group's session event list to local storage under that group's id. If the group or the
 * list is missing or null, BadParamsException is thrown. The write runs in GlobalScope.async on
 * Dispatchers.Default, so failures reach the caller only when the Deferred is awaited.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.source.StudentEventWriter
import ru.welvador.extensions.BadParamsException

class SaveStudentSessionEventListUseCase(private val localStudentEventWriter: StudentEventWriter) : UseCase<Unit> {
    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val group = params?.get("group") as Group?
            ?: throw BadParamsException("group is missing or null!")
        // The element type is not checked here. The list goes to the writer unchecked.
        val sessionEventList = params?.get("student_session_event_list") as ArrayList<StudentSessionEvent>?
            ?: throw BadParamsException("student_session_event_list is missing or null!")
        // Only the group's id is used here, and the group record itself is not written.
        localStudentEventWriter.writeStudentSessionEventListByGroupId(group.id, sessionEventList)
    }
}
