/*
 * Reads lecturers from the local SQLite Lecturer table through Anko's ManagedSQLiteOpenHelper.
 * Each method runs one select inside use and hands the resulting cursor to a mapper function that
 * produces its return value.
 */
package ru.welvador.data.lecturer

import android.database.Cursor
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.select
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerReader

class LocalLecturerReader(
    private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
    private val cursorToLecturerMapper: (Cursor) -> Lecturer,
    private val cursorToLecturerListMapper: (Cursor) -> List<Lecturer>
) : LecturerReader {

    /**
     * Selects the whole table with no filter or ordering, so rows come back in whatever order
     * SQLite returns them.
     */
    override fun readLecturerList(): List<Lecturer> =
        sqliteOpenHelper.use { select(LecturerTable.tableName).exec(cursorToLecturerListMapper) }

    override fun readLecturerListByDepartmentId(departmentId: String): List<Lecturer> {
        TODO()
    }

    /**
     * Matches on the primary key, with Anko substituting the named {id} argument. The mapper needs
     * exactly one row, so an unknown id throws instead of returning null.
     */
    override fun readLecturerDetailsById(lecturerId: String): Lecturer =
        sqliteOpenHelper.use {
            select(LecturerTable.tableName)
                .whereArgs("${LecturerTable.id}={id}",
                    "id" to lecturerId)
                .exec(cursorToLecturerMapper)
        }

    /**
     * Same query as readLecturerDetailsById, but it only tests whether a first row exists, so a
     * missing id gives false.
     */
    override fun containsLecturerById(lecturerId: String): Boolean =
        sqliteOpenHelper.use {
            select(LecturerTable.tableName)
                .whereArgs(
                    "${LecturerTable.id}={id}",
                    "id" to lecturerId)
                .exec(cursorToBooleanMapper)
        }
}
