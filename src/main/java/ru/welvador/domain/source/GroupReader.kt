/*
 * Declares group lookups by faculty or by id, plus yes-or-no checks on a group id. Only the
 * faculty query declares IOException to Java callers.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.Group

interface GroupReader {
    fun readGroupList(): List<Group>
    @Throws(IOException::class)
    fun readGroupListByFacultyId(facultyId: String): List<Group>
    fun readGroupDetailsById(groupId: String): Group
    fun containsGroupById(groupId: String): Boolean
    fun groupIsActive(groupId: String): Boolean
}
