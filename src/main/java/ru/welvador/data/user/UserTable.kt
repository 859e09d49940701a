/*
 * Holds the SQLite User table's name and column names, which the ContentValues mapper and row
 * parser also use, and creates the table.
 */
package ru.welvador.data.user

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

object UserTable {
    val tableName: String = "User"
    val id: String = "id"
    val userName: String = "user_name"
    val email: String = "email"
    val firstName: String = "first_name"
    val middleName: String = "middle_name"
    val lastName: String = "last_name"

    /**
     * Passing ifNotExists as true makes a repeat call harmless once the table exists. The id
     * column is the text primary key.
     */
    fun createTable(db: SQLiteDatabase): Unit = db.createTable(
        tableName, true,
        id to (TEXT + PRIMARY_KEY),
        userName to TEXT,
        email to TEXT,
        firstName to TEXT,
        middleName to TEXT,
        lastName to TEXT
    )
}
