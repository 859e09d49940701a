/*
 * Reads lecturer events from local SQLite storage, filtered by lecturer id. Each query runs inside
 * the helper's use block, which supplies the database. The resulting cursor goes to a mapper
 * passed in through the constructor, so row parsing stays outside this class. The two list reads
 * differ only in their table and mapper.
 */
package ru.welvador.data.lecturerevent

import android.database.Cursor
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.select
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.source.LecturerEventReader

class LocalLecturerEventReader(
    private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
    private val cursorToLecturerEventListMapper: (Cursor) -> List<LecturerEvent>,
    private val cursorToLecturerSessionEventListMapper: (Cursor) -> List<LecturerSessionEvent>
) : LecturerEventReader {

    override fun readLecturerGroupList(): List<Group> {
        TODO("not implemented")
    }

    override fun readLecturerEventListByLecturerId(lecturerId: String): List<LecturerEvent> {
        // The result of the use block is returned, so the mapped list comes back from inside the
        // database scope.
        return sqliteOpenHelper.use {
            select(LecturerEventTable.tableName)
                .whereArgs(
                    "${LecturerEventTable.lecturerId}={lecturerId}",
                    "lecturerId" to lecturerId
                )
                .exec(cursorToLecturerEventListMapper)
        }
    }

    override fun readLecturerSessionEventListByLecturerId(lecturerId: String): List<LecturerSessionEvent> {
        return sqliteOpenHelper.use {
            select(LecturerSessionEventTable.tableName)
                .whereArgs(
                    "${LecturerSessionEventTable.lecturerId}={lecturerId}",
                    "lecturerId" to lecturerId
                )
                .exec(cursorToLecturerSessionEventListMapper)
        }
    }
}
