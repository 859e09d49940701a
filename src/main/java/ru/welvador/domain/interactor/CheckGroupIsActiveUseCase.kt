/*
 * Finds locally stored groups that the cloud no longer reports as active and removes them. For
 * each such group it deletes its events and session events, then the group itself. Groups are
 * checked one by one in local order. The removed groups are returned so callers can react to them.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.GroupWriter
import ru.welvador.domain.source.StudentEventWriter

class CheckGroupIsActiveUseCase(
        private val localGroupReader: GroupReader,
        private val cloudGroupReader: GroupReader,
        private val localGroupWriter: GroupWriter,
        private val localStudentEventWriter: StudentEventWriter
) : UseCase<List<Group>> {
    override suspend operator fun invoke(params: Bundle?): Deferred<List<Group>> {
        return GlobalScope.async(Dispatchers.Default) {
            val localGroupList = localGroupReader.readGroupList()
            val deletedGroups = mutableListOf<Group>()
            // Each group costs one cloud call. An exception stops the loop, and groups already
            // handled stay deleted.
            localGroupList.forEach { group ->
                if (!cloudGroupReader.groupIsActive(group.id)) {
                    deletedGroups.add(group)
                    // Events are deleted before the group so that no event rows remain for a group
                    // that no longer exists locally.
                    localStudentEventWriter.deleteStudentEventListByGroupId(group.id)
                    localStudentEventWriter.deleteStudentSessionEventListByGroupId(group.id)
                    localGroupWriter.deleteGroup(group)
                }
            }
            // The list is empty when every group is still active or none are stored locally.
            return@async deletedGroups
        }
    }
}
