/*
 * Loads a group's student events, from the local reader with optional subgroup filtering or from
 * the cloud reader unfiltered. A Bundle must carry the group, and the same local/cloud flags pick
 * the source. invoke returns a Deferred running on Dispatchers.Default.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.extensions.BadParamsException

class GetStudentEventListUseCase(private val localStudentEventReader: StudentEventReader, private val cloudStudentEventReader: StudentEventReader) : UseCase<List<StudentEvent>> {
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // A missing or null "group" entry raises BadParamsException.
        val group = (params?.get("group") ?: throw BadParamsException("group is missing or null!")) as Group
        // "local" wins when present, otherwise the negated "cloud" flag decides; with neither flag
        // the cloud reader is used.
        val useLocal = params?.get("local") as Boolean? ?: (params?.get("cloud") as Boolean?)?.not() ?: false
        if (useLocal) {
            // The subgroup defaults to 0, and any Number is accepted and truncated by toInt.
            val subGroupNumber = ((params?.get("subgroup") ?: 0) as Number).toInt()
            localStudentEventReader.readStudentEventListByGroupId(group.id).run {
                // Subgroup 0 means no filtering, so the whole local list is returned as read.
                if (subGroupNumber != 0) {
                    // Keep events of the chosen subgroup and events common to all subgroups
                    val result = ArrayList<StudentEvent>()
                    this.forEach {
                        // With subgroup 2, events marked 2 or 0 are kept and events marked 1 are
                        // dropped.
                        if (it.subGroupNumber == subGroupNumber || it.subGroupNumber == 0) {
                            result.add(it)
                        }
                    }
                    return@run result
                }
                this
            }
        } else {
            // The cloud list ignores any "subgroup" entry and is never filtered.
            cloudStudentEventReader.readStudentEventListByGroupId(group.id)
        }
    }
}
