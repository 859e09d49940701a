/*
 * Removes one group and its timetable. It takes a Group from the bundle, deletes the group's
 * regular and session student events by group id, then deletes the group through the group writer,
 * on the default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupWriter
import ru.welvador.domain.source.StudentEventWriter
import ru.welvador.extensions.BadParamsException

class DeleteStudentEventListUseCase(
    private val localGroupWriter: GroupWriter,
    private val localStudentEventWriter: StudentEventWriter
): UseCase<Unit> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {

        val group = (params?.get("group") ?: throw BadParamsException("group is missing or null!")) as Group

        localStudentEventWriter.deleteStudentEventListByGroupId(group.id)
        localStudentEventWriter.deleteStudentSessionEventListByGroupId(group.id)
        // Unlike the event deletes, the group writer receives the whole Group rather than only its
        // id.
        localGroupWriter.deleteGroup(group)
    }
}
