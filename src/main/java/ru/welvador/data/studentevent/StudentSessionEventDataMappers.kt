/*
 * Converts StudentSessionEvent objects to and from SQLite rows. One lambda packs an event into
 * ContentValues for an insert or update. A MapRowParser rebuilds an event from one row's
 * column-to-value map, and the cursor mapper applies that parser to every row through Anko's
 * parseList. Both directions use the StudentSessionEventTable column constants, so a value written
 * under one key is read back under the same key.
 */
package ru.welvador.data.studentevent

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import ru.welvador.domain.model.StudentSessionEvent

/**
 * The with block ends with this, so the lambda returns the filled ContentValues. It writes 14
 * columns: ids, subject, date, start and end times, term number, room, building, event type and
 * the three lecturer name parts.
 */
val studentSessionEventToContentValuesMapper: (StudentSessionEvent) -> ContentValues = {
    with(ContentValues()) {
        put(StudentSessionEventTable.id, it.id)
        put(StudentSessionEventTable.groupId, it.groupId)
        put(StudentSessionEventTable.subjectName, it.subjectName)
        put(StudentSessionEventTable.lecturerId, it.lecturerId)
        put(StudentSessionEventTable.eventDate, it.eventDate)
        put(StudentSessionEventTable.timeStart, it.timeStart)
        put(StudentSessionEventTable.timeEnd, it.timeEnd)
        put(StudentSessionEventTable.termNumber, it.termNumber)
        put(StudentSessionEventTable.room, it.room)
        put(StudentSessionEventTable.building, it.building)
        put(StudentSessionEventTable.eventType, it.eventType)
        put(StudentSessionEventTable.lecturerFirstName, it.lecturerFirstName)
        put(StudentSessionEventTable.lecturerMiddleName, it.lecturerMiddleName)
        put(StudentSessionEventTable.lecturerLastName, it.lecturerLastName)
        this
    }
}

val studentSessionEventMapRowParser: MapRowParser<StudentSessionEvent> =
    object : MapRowParser<StudentSessionEvent> {
        // Every column must be non-null. A NULL column makes its cast throw, and a single such row
        // aborts the whole parse.
        override fun parseRow(columns: Map<String, Any?>): StudentSessionEvent {
            val id = columns[StudentSessionEventTable.id] as String
            val groupId = columns[StudentSessionEventTable.groupId] as String
            val subjectName = columns[StudentSessionEventTable.subjectName] as String

            // Anko hands SQLite INTEGER values back as Long, so dates and times are cast straight
            // to Long.
            val eventDate = columns[StudentSessionEventTable.eventDate] as Long
            val timeStart = columns[StudentSessionEventTable.timeStart] as Long
            val timeEnd = columns[StudentSessionEventTable.timeEnd] as Long

            // termNumber is read as Long and narrowed with toInt, so a stored 3L becomes 3.
            val termNumber = (columns[StudentSessionEventTable.termNumber] as Long).toInt()
            val room = columns[StudentSessionEventTable.room] as String
            val building = columns[StudentSessionEventTable.building] as String
            val eventType = columns[StudentSessionEventTable.eventType] as String

            val lecturerId = columns[StudentSessionEventTable.lecturerId] as String
            val lecturerFirstName = columns[StudentSessionEventTable.lecturerFirstName] as String
            val lecturerMiddleName = columns[StudentSessionEventTable.lecturerMiddleName] as String
            val lecturerLastName = columns[StudentSessionEventTable.lecturerLastName] as String

            // The arguments are positional and follow the constructor's order, with id first and
            // groupId last. Because most are Strings, reordering the constructor's parameters
            // would swap values without a compile error.
            return StudentSessionEvent(
                id, termNumber, eventType, subjectName, eventDate, timeStart, timeEnd,
                room, building, lecturerId, lecturerFirstName, lecturerMiddleName,
                lecturerLastName, groupId
            )
        }
    }

/**
 * Runs the row parser on each row of the cursor in order. A cursor with no rows gives an empty
 * list.
 */
val cursorToStudentSessionEventListMapper: (Cursor) -> List<StudentSessionEvent> = {
    it.parseList(studentSessionEventMapRowParser)
}
