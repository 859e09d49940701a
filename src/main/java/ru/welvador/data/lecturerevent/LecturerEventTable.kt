/*
 * Defines the LecturerEvent SQLite table: the column-name constants that the row mappers use as
 * keys, and the schema that createTable sets up.
 */
package ru.welvador.data.lecturerevent

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object LecturerEventTable {
    val tableName = "LecturerEvent"
    val id = "id"
    val groupId = "group_id"
    val subjectName = "subject_name"
    val lecturerId = "lector_id"
    val eventDate = "event_date"
    val timeStart = "time_start"
    val timeEnd = "time_end"
    val startDate = "start_date"
    val endDate = "end_date"
    val weekNumber = "week_number"
    val weekDay = "week_day"
    val termNumber = "term_number"
    val termPart = "term_part"
    val room = "room"
    val building = "building"
    val pairNumber = "pair_number"
    val subGroupNumber = "sub_group_number"
    val eventType = "event_type"
    val groupNames = "group_names"

    /**
     * Passing true creates the table only if it does not exist, so a repeated call does nothing.
     * id is a TEXT primary key, so two events with the same id cannot both be stored. groupNames
     * holds the names joined by "|", and weekNumber and termPart hold the enums' int values.
     */
    fun createTable(db: SQLiteDatabase) {
        db.createTable(tableName, true,
            id to (TEXT + PRIMARY_KEY),
            groupId to TEXT,
            subjectName to TEXT,
            lecturerId to TEXT,
            eventDate to INTEGER,
            timeStart to INTEGER,
            timeEnd to INTEGER,
            startDate to INTEGER,
            endDate to INTEGER,
            weekNumber to INTEGER,
            weekDay to INTEGER,
            termNumber to INTEGER,
            termPart to INTEGER,
            room to TEXT,
            building to TEXT,
            pairNumber to INTEGER,
            subGroupNumber to INTEGER,
            eventType to TEXT,
            groupNames to TEXT
        )
    }
}
