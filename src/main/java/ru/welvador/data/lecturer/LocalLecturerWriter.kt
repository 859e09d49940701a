/*
 * Stores lecturers in a local SQLite table through an Anko managed helper, where each call opens
 * the database with use and runs inside a transaction. A write turns the Lecturer into
 * ContentValues with the injected extension mapper and replaces any row that has the same key. A
 * delete removes the rows whose id column matches.
 */
package ru.welvador.data.lecturer

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.transaction
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerWriter

class LocalLecturerWriter(
  private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
  private val lecturerToContentValuesMapper: Lecturer.() -> ContentValues
) : LecturerWriter {

  override fun writeLecturer(lecturer: Lecturer) {
    sqliteOpenHelper.use {
      transaction {
        insertWithOnConflict(
          LecturerTable.tableName,
          null,
          lecturer.lecturerToContentValuesMapper(),
          SQLiteDatabase.CONFLICT_REPLACE
        )
      }
    }
  }

  override fun deleteLecturerById(lecturerId: String) {
    sqliteOpenHelper.use {
      transaction {
        // Anko fills the {lecturerId} placeholder in the where clause from the argument pair with
        // the same name.
        delete(
          tableName = LecturerTable.tableName,
          whereClause = "${LecturerTable.id}={lecturerId}",
          args = *arrayOf("lecturerId" to lecturerId)
        )
      }
    }
  }

}
