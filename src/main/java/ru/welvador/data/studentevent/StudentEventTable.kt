/*
 * Holds the column names of the StudentEvent SQLite table and creates that table through Anko's
 * createTable helper. Code that reads or writes rows refers to these constants as the column keys,
 * so renaming a value here changes the schema that later installs get.
 */
package ru.welvador.data.studentevent

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object StudentEventTable {
    val tableName = "StudentEvent"

    val id = "id"
    val groupId = "group_id"
    val subjectName = "subject_name"
    /**
     * The stored key is "lector_id", not "lecturer_id", so raw SQL must use this constant rather
     * than a name derived from the property.
     */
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
    val lecturerFirstName = "lecturer_first_name"
    val lecturerMiddleName = "lecturer_middle_name"
    val lecturerLastName = "lecturer_last_name"


    /**
     * The true argument makes Anko emit CREATE TABLE IF NOT EXISTS, so a second call on an
     * existing database does nothing. An existing table also keeps its old columns when this list
     * changes. Dates, times and numbers are stored as INTEGER, and ids, names and places are
     * stored as TEXT.
     */
    fun createTable(db: SQLiteDatabase) {
        db.createTable(
            tableName,
            true,
            id to TEXT + PRIMARY_KEY,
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
            lecturerFirstName to TEXT,
            lecturerMiddleName to TEXT,
            lecturerLastName to TEXT
        )
    }
}
