// Stands in for Anko's org.jetbrains.anko.db.ManagedSQLiteOpenHelper (Anko is not served by any registry):
// only the members the app calls.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * An SQLiteOpenHelper whose [use] opens the writable database, runs the block on it and releases it.
 * Calls may nest and come from several threads: the database is opened by the first open use and closed
 * when the last one ends.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var users = 0
    private var db: SQLiteDatabase? = null

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val database = openDatabase()
        try {
            return database.f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        val database = db ?: writableDatabase
        db = database
        users++
        return database
    }

    @Synchronized
    private fun closeDatabase() {
        users--
        if (users == 0) {
            db?.close()
            db = null
        }
    }
}
