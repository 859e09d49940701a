/*
 * Converts LecturerEvent objects to and from rows of the LecturerEvent SQLite table. Writing goes
 * through lecturerEventToContentValuesMapper, which turns the WeekNumber and TermPart enums into
 * their int values and joins the group names into one string. Reading goes through
 * cursorToLecturerEventListMapper, which hands each cursor row to lecturerEventMapRowParser, and
 * that parser reverses both steps. Both directions key on the column-name constants of
 * LecturerEventTable, so renaming a column there changes writing and reading together.
 */
package ru.welvador.data.lecturerevent

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.model.WeekNumber

/**
 * Produces one ContentValues per event, keyed by the table's column names. WeekNumber and TermPart
 * are stored as their int value, so the parser below must map them back with valueOfFromValue.
 */
val lecturerEventToContentValuesMapper: (LecturerEvent) -> ContentValues = { scheduleEvent ->
    ContentValues().apply {
        put(LecturerEventTable.id, scheduleEvent.id)
        put(LecturerEventTable.groupId, scheduleEvent.groupId)
        put(LecturerEventTable.subjectName, scheduleEvent.subjectName)
        put(LecturerEventTable.lecturerId, scheduleEvent.lecturerId)
        put(LecturerEventTable.eventDate, scheduleEvent.eventDate)
        put(LecturerEventTable.timeStart, scheduleEvent.timeStart)
        put(LecturerEventTable.timeEnd, scheduleEvent.timeEnd)
        put(LecturerEventTable.startDate, scheduleEvent.startDate)
        put(LecturerEventTable.endDate, scheduleEvent.endDate)
        put(LecturerEventTable.weekNumber, scheduleEvent.weekNumber.value)
        put(LecturerEventTable.weekDay, scheduleEvent.weekDay)
        put(LecturerEventTable.termNumber, scheduleEvent.termNumber)
        put(LecturerEventTable.termPart, scheduleEvent.termPart.value)
        put(LecturerEventTable.room, scheduleEvent.room)
        put(LecturerEventTable.building, scheduleEvent.building)
        put(LecturerEventTable.pairNumber, scheduleEvent.pairNumber)
        put(LecturerEventTable.subGroupNumber, scheduleEvent.subGroupNumber)
        put(LecturerEventTable.eventType, scheduleEvent.eventType)
        // Названия групп хранятся одной строкой через «|»
        put(LecturerEventTable.groupNames, scheduleEvent.groupNames.joinToString(separator = "|"))
    }
}

/**
 * Builds a LecturerEvent from one row given as a column-name map. INTEGER columns arrive as Long,
 * so each one is cast to Long and then narrowed with toInt where the model holds an Int.
 */
val lecturerEventMapRowParser = object : MapRowParser<LecturerEvent> {
    override fun parseRow(columns: Map<String, Any?>): LecturerEvent {
        val id = columns[LecturerEventTable.id] as String
        val groupId = columns[LecturerEventTable.groupId] as String
        val subjectName = columns[LecturerEventTable.subjectName] as String
        val lecturerId = columns[LecturerEventTable.lecturerId] as String
        // eventDate stays nullable, and startDate and endDate turn null into 0L. A null in any
        // column cast without "?" makes that cast throw, which fails the whole parseList call.
        val eventDate = columns[LecturerEventTable.eventDate] as Long?
        val timeStart = columns[LecturerEventTable.timeStart] as Long
        val timeEnd = columns[LecturerEventTable.timeEnd] as Long
        val startDate = columns[LecturerEventTable.startDate] as Long? ?: 0L
        val endDate = columns[LecturerEventTable.endDate] as Long? ?: 0L
        val weekNumber = columns[LecturerEventTable.weekNumber] as Long
        val weekDay = columns[LecturerEventTable.weekDay] as Long
        val termNumber = columns[LecturerEventTable.termNumber] as Long
        val termPart = columns[LecturerEventTable.termPart] as Long
        val room = columns[LecturerEventTable.room] as String
        val building = columns[LecturerEventTable.building] as String
        val pairNumber = columns[LecturerEventTable.pairNumber] as Long
        val subGroupNumber = columns[LecturerEventTable.subGroupNumber] as Long
        val eventType = columns[LecturerEventTable.eventType] as String
        // Reverses the "|" join, so a stored "A|B" gives ["A", "B"]. An empty string gives a
        // one-element list holding "", and a name that itself contains "|" comes back split in
        // two.
        val groupNames = (columns[LecturerEventTable.groupNames] as String).split("|")

        return LecturerEvent(
            id = id,
            groupId = groupId,
            subjectName = subjectName,
            lecturerId = lecturerId,
            eventDate = eventDate,
            timeStart = timeStart,
            timeEnd = timeEnd,
            startDate = startDate,
            endDate = endDate,
            weekNumber = WeekNumber.valueOfFromValue(weekNumber.toInt()),
            weekDay = weekDay.toInt(),
            termNumber = termNumber.toInt(),
            termPart = TermPart.valueOfFromValue(termPart.toInt()),
            room = room,
            building = building,
            pairNumber = pairNumber.toInt(),
            subGroupNumber = subGroupNumber.toInt(),
            eventType = eventType,
            groupNames = groupNames
        )
    }
}

/**
 * Reads every row of the cursor into a list, parsing each row with lecturerEventMapRowParser.
 */
val cursorToLecturerEventListMapper = { cursor: Cursor ->
    cursor.parseList(lecturerEventMapRowParser)
}
