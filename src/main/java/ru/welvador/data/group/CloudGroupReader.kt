/*
 * Reads group lists and a group's active flag from GroupApi, returning each response's data. The
 * two lookups by id throw instead.
 */
package ru.welvador.data.group

import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupReader

/**
 * GroupReader backed by GroupApi. Details and presence by id are read from the local store only.
 */
class CloudGroupReader(private val groupApi: GroupApi) : GroupReader {

    override fun readGroupList(): List<Group> = groupApi.getGroupList().data

    override fun readGroupListByFacultyId(facultyId: String): List<Group> =
        groupApi.getGroupListByFacultyId(facultyId).data

    /**
     * This method throws UnsupportedOperationException on every call.
     */
    override fun readGroupDetailsById(groupId: String): Group {
        throw UnsupportedOperationException()
    }

    /**
     * This method throws UnsupportedOperationException on every call.
     */
    override fun containsGroupById(groupId: String): Boolean {
        throw UnsupportedOperationException()
    }

    /**
     * The Boolean comes from GET /groups/{id}/active.
     */
    override fun groupIsActive(groupId: String): Boolean = groupApi.isGroupActive(groupId).data
}
