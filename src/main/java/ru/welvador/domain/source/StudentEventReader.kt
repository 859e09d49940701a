/*
 * Declares per-group reads of regular events, session events and the current term. All three reads
 * are keyed by the same group id.
 */
package ru.welvador.domain.source

import ru.welvador.domain.model.CurrentTerm
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent

interface StudentEventReader {
    fun readStudentEventListByGroupId(groupId: String): List<StudentEvent>
    fun readStudentSessionEventListByGroupId(groupId: String): List<StudentSessionEvent>
    fun readCurrentTermByGroupId(groupId: String): CurrentTerm
}
