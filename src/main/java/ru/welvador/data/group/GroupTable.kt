/*
 * Names the StudentGroup SQLite table and its columns as string constants that the mapper and
 * reader use to build queries and ContentValues, and creates the table from them.
 */
package ru.welvador.data.group

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object GroupTable {
    val tableName = "StudentGroup"

    val id = "id"

    val facultyId = "faculty_id"

    val name = "name"

    val number = "number"

    val courseNumber = "course_number"

    val studyForm = "study_form"

    val termDate = "term_date"

    val changedDate = "changed_date"

    val termNumber = "term_number"

    val updateDate = "update_date"

    val isModified = "is_modified"

    val scheduleHash = "schedule_hash"

    fun createTable(db: SQLiteDatabase) {
        // With true as the second argument, Anko adds IF NOT EXISTS, so calling this on a database
        // that already has the table leaves it untouched; id is the text primary key, so a group
        // id can appear only once.
        db.createTable(
                tableName,
                true,
                id to TEXT + PRIMARY_KEY,
                facultyId to TEXT,
                name to TEXT,
                number to INTEGER,
                courseNumber to INTEGER,
                studyForm to TEXT,
                termDate to INTEGER,
                changedDate to INTEGER,
                termNumber to INTEGER,
                updateDate to INTEGER,
                isModified to INTEGER,
                scheduleHash to TEXT
        )
    }
}
