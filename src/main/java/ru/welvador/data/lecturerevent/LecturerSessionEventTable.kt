/*
 * Defines the column names that the mappers and the local reader share, and creates the SQLite
 * table for lecturer session events. The id column is the TEXT primary key. Dates and times are
 * INTEGER, which matches the Long values the mappers write and read.
 */
package ru.welvador.data.lecturerevent

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object LecturerSessionEventTable {
    val tableName = "LecturerSessionEvent"
    val id = "id"
    val groupId = "group_id"
    val lecturerId = "lecturer_id"
    val subjectName = "subject_name"
    val eventDate = "event_date"
    val timeStart = "time_start"
    val timeEnd = "time_end"
    val termNumber = "term_number"
    val room = "room"
    val building = "building"
    val eventType = "event_type"
    val groupNames = "group_names"

    fun createTable(db: SQLiteDatabase) {
        // The true flag makes this create the table only if it does not exist yet, so repeated
        // calls leave existing rows in place.
        db.createTable(
            tableName,
            true,
            id to TEXT + PRIMARY_KEY,
            groupId to TEXT,
            lecturerId to TEXT,
            subjectName to TEXT,
            eventDate to INTEGER,
            timeStart to INTEGER,
            timeEnd to INTEGER,
            termNumber to INTEGER,
            room to TEXT,
            building to TEXT,
            eventType to TEXT,
            groupNames to TEXT
        )
    }

}
