/*
 * Fetches a group's events, current term and session events through StudentEventApi and shapes the
 * lists for callers. Regular events are normalised and then sorted by date and start time. Session
 * events are only sorted, and the term is returned as the API gives it.
 */
package ru.welvador.data.studentevent

import ru.welvador.domain.model.CurrentTerm
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.source.StudentEventReader

class CloudStudentEventReader(private val studentEventApi: StudentEventApi) : StudentEventReader {

    override fun readStudentEventListByGroupId(groupId: String): List<StudentEvent> {
        // The list from the API is changed in place below, so the returned events are those same
        // objects.
        val studentEvents = studentEventApi.getStudentEventListByGroupId(groupId).data
        // events with a concrete date are not bound to a week day or week parity
        studentEvents
            .filter { it.eventDate != null }
            .forEach { studentEvent ->
                studentEvent.weekDay = 0
                studentEvent.weekNumber = WeekNumber.BOTH
            }
        // compareBy puts null values first, so events without an eventDate come before dated ones.
        // Within each date, events are ordered by timeStart.
        return studentEvents
            .sortedWith(compareBy(StudentEvent::eventDate, StudentEvent::timeStart))
    }

    override fun readCurrentTermByGroupId(groupId: String): CurrentTerm {
        return studentEventApi.getCurrentTermByGroupId(groupId).data
    }
    override fun readStudentSessionEventListByGroupId(groupId: String): List<StudentSessionEvent> {
        return studentEventApi.getStudentSessionEventListByGroupId(groupId).data
            .sortedWith(compareBy(StudentSessionEvent::eventDate, StudentSessionEvent::timeStart))
    }

}
