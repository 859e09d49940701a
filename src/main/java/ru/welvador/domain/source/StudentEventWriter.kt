/*
 * Declares per-group storage of regular events and of session events, each kind with its own write
 * and delete.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent

interface StudentEventWriter {
    fun writeStudentEventListByGroupId(groupId: String, studentEventList: List<StudentEvent>)
    fun writeStudentSessionEventListByGroupId(groupId: String, studentSessionEventList: List<StudentSessionEvent>)
    /**
     * Unlike the plain write, this one also takes a term number, a term part and a list of
     * subgroup numbers along with the group id.
     */
    fun writeStudentEventListByParams(groupId: String, termNumber: Int, termPart: Int, subGroups: List<Int>, studentEventList: List<StudentEvent>)
    fun deleteStudentEventListByGroupId(groupId: String)
    fun deleteStudentSessionEventListByGroupId(groupId: String)
}
