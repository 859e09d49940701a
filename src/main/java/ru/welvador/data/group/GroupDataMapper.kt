/*
 * Converts Group objects to and from rows of the StudentGroup SQLite table. A ContentValues
 * builder serves writes, and one Anko row parser serves reads of a list, a single row or an
 * existence check. The isModified flag is stored as integer 1 or 0 and read back by comparing with
 * 1.
 */
package ru.welvador.data.group

import android.content.ContentValues
import android.database.Cursor

import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseSingle

import ru.welvador.domain.model.Group
import ru.welvador.extensions.BooleanParcelable

val groupToContentValuesMapper: Group.() -> ContentValues = {
    ContentValues().apply {
        put(GroupTable.id, id)
        put(GroupTable.facultyId, facultyId)
        put(GroupTable.name, name)
        put(GroupTable.number, number)
        put(GroupTable.courseNumber, courseNumber)
        put(GroupTable.studyForm, studyForm)
        put(GroupTable.termDate, termDate)
        put(GroupTable.changedDate, changedDate)
        put(GroupTable.termNumber, termNumber)
        // SQLite has no boolean column type, so the wrapped flag is stored as 1 for true and 0 for
        // false.
        put(GroupTable.isModified, if (isModified.value) 1 else 0)
        put(GroupTable.scheduleHash, scheduleHash)
    }
}

val groupMapRowParser = object : MapRowParser<Group> {
    override fun parseRow(columns: Map<String, Any?>): Group {
        val id = columns[GroupTable.id] as String
        val facultyId = columns[GroupTable.facultyId] as String
        val name = columns[GroupTable.name] as String
        // Anko hands SQLite INTEGER values over as Long, so they are cast to Long and then
        // narrowed to Int; a null in a non-null column makes the cast throw.
        val number = (columns[GroupTable.number] as Long).toInt()
        val courseNumber = (columns[GroupTable.courseNumber] as Long).toInt()
        val studyForm = columns[GroupTable.studyForm] as String
        val termDate = columns[GroupTable.termDate] as Long
        // changedDate and scheduleHash are the only columns read with nullable casts, matching the
        // nullable Group fields.
        val changedDate = columns[GroupTable.changedDate] as Long?
        val termNumber = (columns[GroupTable.termNumber] as Long).toInt()
        // Any stored value other than 1, for example 0 or 2, reads as false.
        val isModifiedValue = (columns[GroupTable.isModified] as Long) == 1L
        val isModified = BooleanParcelable(isModifiedValue)
        val scheduleHash = columns[GroupTable.scheduleHash] as String?

        return Group(id, facultyId, name, number, courseNumber, studyForm, termDate, changedDate,
                termNumber, isModified, scheduleHash)
    }
}

val cursorToGroupListMapper: Cursor.() -> List<Group> = {
    parseList(groupMapRowParser)
}

/**
 * Anko's parseSingle throws unless the cursor holds exactly one row, so a missing id surfaces as
 * an exception.
 */
val cursorToGroupMapper: Cursor.() -> Group = {
    parseSingle(groupMapRowParser)
}

/**
 * moveToFirst returns true only when the cursor has at least one row, which answers whether the
 * query matched anything.
 */
val cursorToBooleanMapper: Cursor.() -> Boolean = {
    moveToFirst()
}
