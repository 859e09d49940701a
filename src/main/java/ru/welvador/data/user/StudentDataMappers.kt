/*
 * Converts Student objects to and from rows of the student table. The writer uses
 * studentToContentValuesMapper, adding the owning user id and the isAspirant flag, which Student
 * itself does not carry. On the way back, studentMapRowParser rebuilds a Student from a row's
 * column map, and cursorToStudentListMapper applies it to every row of a cursor for the reader.
 */
package ru.welvador.data.user

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import ru.welvador.domain.model.Student
import java.util.UUID

val studentToContentValuesMapper: (Student, userId: String, isAspirant: Boolean) -> ContentValues =
    { s: Student, userId: String, isAspirant: Boolean ->
        ContentValues().apply {
            // A fresh random id is made on every call, so writing the same student twice gives two
            // different row ids.
            put(StudentTable.id, UUID.randomUUID().toString())
            put(StudentTable.userId, userId)
            put(StudentTable.unitId, s.unitId)
            put(StudentTable.unitName, s.unitName)
            put(StudentTable.unitShortName, s.unitShortName)
            put(StudentTable.parentId, s.parentId)
            put(StudentTable.parentName, s.parentName)
            put(StudentTable.parentShortName, s.parentShortName)
            put(StudentTable.educationLevel, s.educationLevel)
            put(StudentTable.educationForm, s.educationForm)
            put(StudentTable.specialityCode, s.specialityCode)
            put(StudentTable.specialityName, s.specialityName)
            put(StudentTable.groupId, s.groupId)
            put(StudentTable.groupName, s.groupName)
            put(StudentTable.studyYears, s.studyYears)
            put(StudentTable.accountNumber, s.accountNumber)
            put(StudentTable.isAspirant, isAspirant)
        }
    }

/**
 * The row id, user id and isAspirant columns are not read back. Only parentId may be null; a null
 * in any other column makes its cast to String throw.
 */
val studentMapRowParser = object : MapRowParser<Student> {
    override fun parseRow(columns: Map<String, Any?>): Student {
        return Student(
            unitId = columns[StudentTable.unitId] as String,
            unitName = columns[StudentTable.unitName] as String,
            unitShortName = columns[StudentTable.unitShortName] as String,
            parentId = columns[StudentTable.parentId] as String?,
            parentName = columns[StudentTable.parentName] as String,
            parentShortName = columns[StudentTable.parentShortName] as String,
            educationLevel = columns[StudentTable.educationLevel] as String,
            educationForm = columns[StudentTable.educationForm] as String,
            specialityCode = columns[StudentTable.specialityCode] as String,
            specialityName = columns[StudentTable.specialityName] as String,
            groupId = columns[StudentTable.groupId] as String,
            groupName = columns[StudentTable.groupName] as String,
            studyYears = columns[StudentTable.studyYears] as String,
            accountNumber = columns[StudentTable.accountNumber] as String
        )
    }
}

/**
 * parseList applies the parser to each row of the cursor, so a query with no matches yields an
 * empty list.
 */
val cursorToStudentListMapper: (Cursor) -> List<Student> = { it.parseList(studentMapRowParser) }
