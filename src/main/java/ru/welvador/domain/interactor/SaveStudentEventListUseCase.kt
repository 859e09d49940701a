/*
 * Stores a group's student event list locally, together with an updated group record. For an
 * unmodified list, the current term is fetched from the cloud reader and copied into the group.
 * The group is then written, followed by the events, either by term and subgroup or by group id
 * alone. All of this runs in GlobalScope.async as a Deferred.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.exception.ApiException
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.sha512
import ru.welvador.domain.source.GroupWriter
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.domain.source.StudentEventWriter
import ru.welvador.extensions.BadParamsException
import ru.welvador.extensions.toParcelable

class SaveStudentEventListUseCase(
    private val localGroupWriter: GroupWriter,
    private val localStudentEventWriter: StudentEventWriter,
    private val cloudStudentEventReader: StudentEventReader
) : UseCase<Unit> {
    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        var group = params?.get("group") as Group?
            ?: throw BadParamsException("group is missing or null!")
        // These three values are optional. They only decide which writer method stores the events
        // below.
        val termYear = params?.get("term_number") as Int?
        val termPart = params?.get("term_part") as Int?
        val subgroup = params?.get("subgroup") as Int?
        @Suppress("UNCHECKED_CAST")
        val eventList = params?.get("student_event_list") as ArrayList<StudentEvent>?
            ?: throw BadParamsException("student_event_list is missing or null!")
        val isModified = (params?.get("is_modified") as Boolean?) ?: false
        // A modified list keeps the group's existing hash and term fields. Only for an unmodified
        // list is the current term fetched and the hash recomputed.
        if (!isModified)
            try {
                cloudStudentEventReader.readCurrentTermByGroupId(group.id)
            } catch (ignore: ApiException) {
                // An ApiException becomes null, so apply is skipped and the group is saved without
                // the term refresh. Any other exception propagates.
                null
            }?.apply {
                group = group.copy(
                    scheduleHash = eventList.sha512(),
                    termDate = this.beginDate,
                    changedDate = this.changedDate,
                    termNumber = this.termNumber
                )
            }
        group = group.copy(isModified = isModified.toParcelable())
        localGroupWriter.writeGroup(group)
        // All three values must be present. For example, subgroup 2 is passed as listOf(2, 0)
        // along with termYear and termPart. If any of the three is null, the list is written by
        // group id only.
        if (termYear != null && termPart != null && subgroup != null)
            localStudentEventWriter
                .writeStudentEventListByParams(
                    group.id,
                    termYear,
                    termPart,
                    listOf(subgroup, 0),
                    eventList
                )
        else
            localStudentEventWriter.writeStudentEventListByGroupId(group.id, eventList)
    }
}
