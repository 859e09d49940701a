/*
 * Replaces each lecturer's stored events and session events in two SQLite tables through Anko's
 * managed helper. A write first deletes all of that lecturer's rows in one table, then inserts the
 * new list, inside a single transaction. A failure therefore leaves the old rows in place. The
 * injected mapper lambdas turn each model into ContentValues, and the delete methods apply the
 * same lecturer filter without inserting.
 */
package ru.welvador.data.lecturerevent

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.transaction
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.source.LecturerEventWriter

class LocalLecturerEventWriter(
    private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
    private val lecturerEventToContentValuesMapper: LecturerEvent.() -> ContentValues,
    private val lecturerSessionEventToContentValuesMapper: LecturerSessionEvent.() -> ContentValues
) : LecturerEventWriter {

    override fun writeLecturerEventListByLecturerId(lecturerId: String, lecturerEventList: List<LecturerEvent>) {
        sqliteOpenHelper.use {
            transaction {
                // The {lecturerId} placeholder is filled from the named pair. An empty list leaves
                // the lecturer with no rows at all.
                delete(LecturerEventTable.tableName, LecturerEventTable.lecturerId + "={lecturerId}", "lecturerId" to lecturerId)

                // CONFLICT_IGNORE skips a row that breaks a table constraint instead of throwing,
                // so a duplicate in the list is dropped while the others still commit.
                lecturerEventList.forEach { lecturerEvent ->
                    insertWithOnConflict(
                        LecturerEventTable.tableName,
                        null,
                        lecturerEventToContentValuesMapper(lecturerEvent),
                        SQLiteDatabase.CONFLICT_IGNORE
                    )
                }
            }
        }
    }

    override fun deleteLecturerEventListByLecturerId(lecturerId: String) {
        sqliteOpenHelper.use {
            transaction {
                delete(LecturerEventTable.tableName, LecturerEventTable.lecturerId + "={lecturerId}", "lecturerId" to lecturerId)
            }
        }
    }

    override fun writeLecturerSessionEventListByLecturerId(
        lecturerId: String,
        lecturerSessionEventList: List<LecturerSessionEvent>
    ) {
        sqliteOpenHelper.use {
            transaction {
                // This follows the same replace pattern as the lecturer event write, against the
                // session event table with its own mapper.
                delete(LecturerSessionEventTable.tableName, LecturerSessionEventTable.lecturerId + "={lecturerId}", "lecturerId" to lecturerId)

                lecturerSessionEventList.forEach { lecturerSessionEvent ->
                    insertWithOnConflict(
                        LecturerSessionEventTable.tableName,
                        null,
                        lecturerSessionEventToContentValuesMapper(lecturerSessionEvent),
                        SQLiteDatabase.CONFLICT_IGNORE
                    )
                }
            }
        }
    }

    override fun deleteLecturerSessionEventListByLecturerId(lecturerId: String) {
        sqliteOpenHelper.use {
            transaction {
                // This clears only this lecturer's session events; the plain event table is
                // untouched.
                delete(LecturerSessionEventTable.tableName, LecturerSessionEventTable.lecturerId + "={lecturerId}", "lecturerId" to lecturerId)
            }
        }
    }
}
