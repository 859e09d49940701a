/*
 * Converts StudentEvent objects to and from their SQLite form. One lambda fills a ContentValues
 * row keyed by StudentEventTable column names, and a MapRowParser rebuilds a StudentEvent from a
 * row map. The last lambda applies that parser to every row of a Cursor. The WeekNumber and
 * TermPart enums are stored as their integer value and turned back with valueOfFromValue, so the
 * write and read sides must keep using the same columns and encodings.
 */
package ru.welvador.data.studentevent

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber

/**
 * Builds one row for insert or update and writes all 21 StudentEvent properties, each under its
 * StudentEventTable column name.
 */
val studentEventToContentValuesMapper = { scheduleEvent: StudentEvent ->
    ContentValues().apply {
        put(StudentEventTable.id, scheduleEvent.id)
        put(StudentEventTable.groupId, scheduleEvent.groupId)
        put(StudentEventTable.subjectName, scheduleEvent.subjectName)
        put(StudentEventTable.lecturerId, scheduleEvent.lecturerId)
        put(StudentEventTable.eventDate, scheduleEvent.eventDate)
        put(StudentEventTable.timeStart, scheduleEvent.timeStart)
        put(StudentEventTable.timeEnd, scheduleEvent.timeEnd)
        put(StudentEventTable.startDate, scheduleEvent.startDate)
        put(StudentEventTable.endDate, scheduleEvent.endDate)
        // Enums are stored as their integer value rather than by name; the row parser reverses
        // this with WeekNumber.valueOfFromValue and TermPart.valueOfFromValue.
        put(StudentEventTable.weekNumber, scheduleEvent.weekNumber.value)
        put(StudentEventTable.weekDay, scheduleEvent.weekDay)
        put(StudentEventTable.termNumber, scheduleEvent.termNumber)
        put(StudentEventTable.termPart, scheduleEvent.termPart.value)
        put(StudentEventTable.room, scheduleEvent.room)
        put(StudentEventTable.building, scheduleEvent.building)
        put(StudentEventTable.pairNumber, scheduleEvent.pairNumber)
        put(StudentEventTable.subGroupNumber, scheduleEvent.subGroupNumber)
        put(StudentEventTable.eventType, scheduleEvent.eventType)
        put(StudentEventTable.lecturerFirstName, scheduleEvent.lecturerFirstName)
        put(StudentEventTable.lecturerMiddleName, scheduleEvent.lecturerMiddleName)
        put(StudentEventTable.lecturerLastName, scheduleEvent.lecturerLastName)
    }
}

/**
 * Reads one row map, where each key is a column name, and casts each value to the type
 * StudentEvent expects; a null in any column cast to a non-nullable type makes that cast throw.
 */
val studentEventMapRowParser = object : MapRowParser<StudentEvent> {
    override fun parseRow(columns: Map<String, Any?>): StudentEvent {
        val id = columns[StudentEventTable.id] as String
        val groupId = columns[StudentEventTable.groupId] as String
        val subjectName = columns[StudentEventTable.subjectName] as String
        val lecturerId = columns[StudentEventTable.lecturerId] as String
        // Only eventDate may stay null in the resulting StudentEvent; every other column must hold
        // a value or have a default here.
        val eventDate = columns[StudentEventTable.eventDate] as Long?
        val timeStart = columns[StudentEventTable.timeStart] as Long
        val timeEnd = columns[StudentEventTable.timeEnd] as Long
        // A missing start or end date becomes 0L instead of failing, so a value of 0 means the
        // column was null.
        val startDate = columns[StudentEventTable.startDate] as Long? ?: 0L
        val endDate = columns[StudentEventTable.endDate] as Long? ?: 0L
        // The row map holds integer columns as Long, so each one is cast to Long and then narrowed
        // with toInt, for example 3L becomes 3.
        val weekNumber =
            WeekNumber.valueOfFromValue((columns[StudentEventTable.weekNumber] as Long).toInt())
        val weekDay = (columns[StudentEventTable.weekDay] as Long).toInt()
        val termNumber = (columns[StudentEventTable.termNumber] as Long).toInt()
        val termPart =
            TermPart.valueOfFromValue((columns[StudentEventTable.termPart] as Long).toInt())
        val room = columns[StudentEventTable.room] as String
        val building = columns[StudentEventTable.building] as String
        val pairNumber = (columns[StudentEventTable.pairNumber] as Long).toInt()
        val subGroupNumber = (columns[StudentEventTable.subGroupNumber] as Long).toInt()
        val eventType = columns[StudentEventTable.eventType] as String
        val lecturerFirstName = columns[StudentEventTable.lecturerFirstName] as String
        val lecturerMiddleName = columns[StudentEventTable.lecturerMiddleName] as String
        val lecturerLastName = columns[StudentEventTable.lecturerLastName] as String

        // The arguments are positional and must follow the StudentEvent constructor order exactly;
        // swapping two values of the same type would compile without error.
        return StudentEvent(
            id, groupId, subjectName, lecturerId, eventDate, timeStart, timeEnd, startDate, endDate,
            weekNumber, weekDay, termNumber, termPart, room, building, pairNumber, subGroupNumber,
            eventType, lecturerFirstName, lecturerMiddleName, lecturerLastName
        )
    }
}

/**
 * Parses the cursor's rows into a list with the row parser above; an empty cursor gives an empty
 * list.
 */
val cursorToStudentEventListMapper = { cursor: Cursor ->
    cursor.parseList(studentEventMapRowParser)
}
