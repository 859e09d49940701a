// Stands in for Anko's row parsing in org.jetbrains.anko.db (Anko is not served by any registry):
// only the members the app calls (MapRowParser, Cursor.parseList, Cursor.parseSingle).
package org.jetbrains.anko.db

import android.database.Cursor

/** Builds one object from a row given as column name -> value (Long, Double, String, ByteArray or null). */
interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

/**
 * Anko closes the cursor once it is parsed; this stub leaves it open.
 */
fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> {
    val result = ArrayList<T>(count)
    moveToPosition(-1)
    while (moveToNext()) result += parser.parseRow(readRow())
    return result
}

/** The only row of the cursor; throws when it holds no row or more than one. */
fun <T : Any> Cursor.parseSingle(parser: MapRowParser<T>): T {
    // Anko throws SQLiteException here and closes the cursor; this stub throws
    // IllegalStateException and leaves the cursor open.
    if (count != 1) throw IllegalStateException("parseSingle accepts only cursors with a single entry, this one has $count")
    moveToFirst()
    return parser.parseRow(readRow())
}

private fun Cursor.readRow(): Map<String, Any?> {
    val row = HashMap<String, Any?>(columnCount)
    for (i in 0 until columnCount) {
        row[getColumnName(i)] = when (getType(i)) {
            Cursor.FIELD_TYPE_NULL -> null
            Cursor.FIELD_TYPE_INTEGER -> getLong(i)
            Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
            Cursor.FIELD_TYPE_BLOB -> getBlob(i)
            else -> getString(i)
        }
    }
    return row
}
