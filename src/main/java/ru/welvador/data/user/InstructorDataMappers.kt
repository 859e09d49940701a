/*
 * Maps Instructor values to and from rows of InstructorTable in Android SQLite with Anko. The
 * writer lambda turns one instructor plus the owning user id into ContentValues. The row parser
 * and cursor mapper turn query results back into a list of Instructor and ignore the id and
 * user_id columns.
 */
package ru.welvador.data.user

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import ru.welvador.domain.model.Instructor
import java.util.UUID

val instructorToContentValuesMapper: (Instructor, userId: String) -> ContentValues = { instructor, userId ->
    ContentValues().apply {
        // A fresh random UUID becomes the row key on every call, so inserting the same instructor
        // twice creates two rows.
        put(InstructorTable.id, UUID.randomUUID().toString())
        put(InstructorTable.userId, userId)
        put(InstructorTable.isMain, if (instructor.isMain) 1 else 0)
        put(InstructorTable.post, instructor.post)
        put(InstructorTable.unitId, instructor.unitId)
        put(InstructorTable.unitName, instructor.unitName)
        put(InstructorTable.unitShortName, instructor.unitShortName)
        put(InstructorTable.parentId, instructor.parentId)
        put(InstructorTable.parentName, instructor.parentName)
        put(InstructorTable.parentShortName, instructor.parentShortName)
    }
}

val instructorMapRowParser = object : MapRowParser<Instructor> {
    override fun parseRow(columns: Map<String, Any?>): Instructor {
        return Instructor(
                isMain = (columns[InstructorTable.isMain] as Long) == 1L,
                post = columns[InstructorTable.post] as String,
                unitId = columns[InstructorTable.unitId] as String,
                unitName = columns[InstructorTable.unitName] as String,
                unitShortName = columns[InstructorTable.unitShortName] as String,
                parentId = columns[InstructorTable.parentId] as String?,
                parentName = columns[InstructorTable.parentName] as String,
                parentShortName = columns[InstructorTable.parentShortName] as String
        )
    }
}

val cursorToInstructorListMapper: (Cursor) -> List<Instructor> = { cursor ->
    cursor.parseList(instructorMapRowParser)
}
