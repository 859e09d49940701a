/*
 * Converts between the Lecturer model and rows of the SQLite Lecturer table. One lambda builds
 * ContentValues for writing, a MapRowParser rebuilds a Lecturer from a column-name map, and the
 * cursor lambdas apply that parser to query results or only check for a first row.
 */
package ru.welvador.data.lecturer

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseSingle
import ru.welvador.domain.model.Lecturer

// Преобразование Lecturer в ContentValues
val lecturerToContentValuesMapper: (Lecturer) -> ContentValues = { lecturer ->
    val values = ContentValues()
        .apply {
            // The id column is the table's primary key, so a second insert with the same id
            // conflicts.
            put(LecturerTable.id, lecturer.id)
            put(LecturerTable.firstName, lecturer.firstName)
            put(LecturerTable.middleName, lecturer.middleName)
            put(LecturerTable.lastName, lecturer.lastName)
            put(LecturerTable.termDate, lecturer.termDate)
            put(LecturerTable.departmentName, lecturer.departmentName)
            put(LecturerTable.scheduleHash, lecturer.scheduleHash)
            // The cast selects the put(String, String) overload, because a bare null would match
            // several overloads; the column is written as SQL NULL.
            put(LecturerTable.groupTermNumbers, null as String?)
        }
    values
}

// Преобразование строки таблицы в Lecturer
val lecturerMapRowParser: MapRowParser<Lecturer> = object : MapRowParser<Lecturer> {
    // Keys of columns are the column names from LecturerTable, so each lookup depends on those
    // names matching the schema.
    override fun parseRow(columns: Map<String, Any?>): Lecturer {
        val id: String = columns[LecturerTable.id] as String
        val firstName: String = columns[LecturerTable.firstName] as String
        val middleName: String = columns[LecturerTable.middleName] as String
        val lastName: String = columns[LecturerTable.lastName] as String
        // termDate must be stored and non-null, or this cast throws.
        val termDate: Long = columns[LecturerTable.termDate] as Long
        // A NULL department becomes "", while a NULL scheduleHash stays null on the model.
        val departmentName: String = (columns[LecturerTable.departmentName] as? String).orEmpty()
        val scheduleHash: String? = columns[LecturerTable.scheduleHash] as? String
        return Lecturer(
            id,
            firstName,
            middleName,
            lastName,
            termDate,
            departmentName,
            scheduleHash
        )
    }
}

/**
 * Yields one Lecturer per row and an empty list for an empty cursor.
 */
val cursorToLecturerListMapper: (Cursor) -> List<Lecturer> = { cursor ->
    cursor.parseList(lecturerMapRowParser)
}

/**
 * Anko's parseSingle needs exactly one row and throws for zero or several.
 */
val cursorToLecturerMapper: (Cursor) -> Lecturer = { cursor ->
    cursor.parseSingle(lecturerMapRowParser)
}

// true, если в результате запроса есть хотя бы одна строка
val cursorToBooleanMapper: (Cursor) -> Boolean = { cursor ->
    cursor.moveToFirst()
}
