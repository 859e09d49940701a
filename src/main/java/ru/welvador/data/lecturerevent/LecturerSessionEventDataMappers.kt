/*
 * Converts lecturer session events between the domain model and SQLite rows, using the column
 * names from LecturerSessionEventTable on both paths. Writing puts every field into ContentValues
 * and joins the group names with "|". Reading casts each column value back to the matching type,
 * turns the term number from Long to Int and splits the group names on "|". The cursor mapper
 * applies the row parser to each row of a query result.
 */
package ru.welvador.data.lecturerevent

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import ru.welvador.domain.model.LecturerSessionEvent

/**
 * Builds one row for insert or update; the keys must stay the same as the column names the row
 * parser reads.
 */
val lecturerSessionEventToContentValuesMapper: (LecturerSessionEvent) -> ContentValues = { lecturerSessionEvent ->
    ContentValues().apply {
        put(LecturerSessionEventTable.id, lecturerSessionEvent.id)
        put(LecturerSessionEventTable.groupId, lecturerSessionEvent.groupId)
        put(LecturerSessionEventTable.subjectName, lecturerSessionEvent.subjectName)
        put(LecturerSessionEventTable.eventDate, lecturerSessionEvent.eventDate)
        put(LecturerSessionEventTable.timeStart, lecturerSessionEvent.timeStart)
        put(LecturerSessionEventTable.timeEnd, lecturerSessionEvent.timeEnd)
        put(LecturerSessionEventTable.termNumber, lecturerSessionEvent.termNumber)
        put(LecturerSessionEventTable.room, lecturerSessionEvent.room)
        put(LecturerSessionEventTable.building, lecturerSessionEvent.building)
        put(LecturerSessionEventTable.eventType, lecturerSessionEvent.eventType)
        // The list goes into a single TEXT column, so ["A", "B"] is stored as "A|B" and split back
        // to ["A", "B"] when read.
        put(LecturerSessionEventTable.groupNames, lecturerSessionEvent.groupNames.joinToString("|"))
        put(LecturerSessionEventTable.lecturerId, lecturerSessionEvent.lecturerId)
    }
}

/**
 * Maps one row, given as a column-name-to-value map, back into the domain model.
 */
val lecturerSessionEventMapRowParser = object : MapRowParser<LecturerSessionEvent> {
    override fun parseRow(columns: Map<String, Any?>): LecturerSessionEvent {
        // Every cast is non-null, so a NULL in any column throws instead of producing an event.
        return LecturerSessionEvent(
            id = columns[LecturerSessionEventTable.id] as String,
            groupId = columns[LecturerSessionEventTable.groupId] as String,
            subjectName = columns[LecturerSessionEventTable.subjectName] as String,
            eventDate = columns[LecturerSessionEventTable.eventDate] as Long,
            timeStart = columns[LecturerSessionEventTable.timeStart] as Long,
            timeEnd = columns[LecturerSessionEventTable.timeEnd] as Long,
            termNumber = (columns[LecturerSessionEventTable.termNumber] as Long).toInt(),
            room = columns[LecturerSessionEventTable.room] as String,
            building = columns[LecturerSessionEventTable.building] as String,
            eventType = columns[LecturerSessionEventTable.eventType] as String,
            groupNames = (columns[LecturerSessionEventTable.groupNames] as String).split("|"),
            lecturerId = columns[LecturerSessionEventTable.lecturerId] as String
        )
    }

}

/**
 * Runs the row parser over each row of the cursor and returns the events in cursor order.
 */
val cursorToLecturerSessionEventListMapper:(Cursor) -> List<LecturerSessionEvent> = { cursor ->
    cursor.parseList(lecturerSessionEventMapRowParser)
}
