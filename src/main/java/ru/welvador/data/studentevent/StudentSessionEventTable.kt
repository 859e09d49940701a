/*
 * Declares the schema of a SQLite table of student session events: the string fields are its
 * column names, and createTable builds the table from them.
 */
package ru.welvador.data.studentevent

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object StudentSessionEventTable {

    val tableName = "StudentSessionEvent"

    val id = "id"
    val groupId = "group_id"
    val subjectName = "subject_name"
    /**
     * The stored column is named lector_id, so SQL must use this constant rather than the property
     * name.
     */
    val lecturerId = "lector_id"
    val eventDate = "event_date"
    val timeStart = "time_start"
    val timeEnd = "time_end"
    val termNumber = "term_number"
    val room = "room"
    val building = "building"
    val eventType = "event_type"
    val lecturerFirstName = "lecturer_first_name"
    val lecturerMiddleName = "lecturer_middle_name"
    val lecturerLastName = "lecturer_last_name"

    fun createTable(db: SQLiteDatabase) {
        // Passing true makes this CREATE TABLE IF NOT EXISTS, so repeat calls leave an existing
        // table as it is; dates and times are stored as INTEGER.
        db.createTable(tableName, true,
            id to TEXT + PRIMARY_KEY,
            groupId to TEXT,
            subjectName to TEXT,
            lecturerId to TEXT,
            eventDate to INTEGER,
            timeStart to INTEGER,
            timeEnd to INTEGER,
            termNumber to INTEGER,
            room to TEXT,
            building to TEXT,
            eventType to TEXT,
            lecturerFirstName to TEXT,
            lecturerMiddleName to TEXT,
            lecturerLastName to TEXT
        )
    }

}
