/*
 * Names the Instructor SQLite table and its columns, and creates the table. The column names are
 * shared with the row mappers that insert and parse instructors.
 */
package ru.welvador.data.user

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object InstructorTable {

    val tableName = "Instructor"

    val id = "id"
    val userId = "user_id"
    val isMain = "is_main"
    val post = "post"
    val unitId = "unit_id"
    val unitName = "unit_name"
    val unitShortName = "unit_short_name"
    val parentId = "parent_id"
    val parentName = "parent_name"
    val parentShortName = "parent_short_name"

    fun createTable(db: SQLiteDatabase) {
        // Passing true skips creation when the table already exists, so this call does not fail on
        // an existing table. is_main is INTEGER because rows store 1 or 0.
        db.createTable(tableName, true,
                id to TEXT + PRIMARY_KEY,
                userId to TEXT,
                isMain to INTEGER,
                post to TEXT,
                unitId to TEXT,
                unitName to TEXT,
                unitShortName to TEXT,
                parentId to TEXT,
                parentName to TEXT,
                parentShortName to TEXT
        )
    }

}
