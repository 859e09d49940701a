/*
 * Stores and removes users in the local SQLite database, one transaction per call. A user's row
 * goes to the user table, and its student, aspirant and instructor lists go to child tables keyed
 * by the user id. Both kinds of student share one table and differ only by the isAspirant flag.
 * Each list is turned into ContentValues by an injected mapper.
 */
package ru.welvador.data.user

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.transaction
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.User
import ru.welvador.domain.source.UserWriter

class LocalUserWriter(private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
                      private val userToContentValuesMapper: (User) -> ContentValues,
                      private val studentToContentValuesMapper: (Student, userId: String, isAspirant: Boolean) -> ContentValues,
                      private val instructorToContentValuesMapper: (Instructor, userId: String) -> ContentValues
) : UserWriter {

    /**
     * A list is replaced only when it is non-null, and an empty list counts as non-null. For
     * example, with student = emptyList() and aspirant = null, the user's non-aspirant rows are
     * deleted and none are inserted, while the stored aspirant rows stay as they were.
     */
    override fun writeUser(user: User) {
        sqliteOpenHelper.use {
            transaction {
                if (user.student != null) {
                    delete(StudentTable.tableName,
                        "${StudentTable.userId}={userId} AND ${StudentTable.isAspirant}={isAspirant}",
                        "userId" to user.id, "isAspirant" to false)
                }
                if (user.aspirant != null) {
                    delete(StudentTable.tableName,
                        "${StudentTable.userId}={userId} AND ${StudentTable.isAspirant}={isAspirant}",
                        "userId" to user.id, "isAspirant" to true)
                }
                if (user.instructor != null) {
                    delete(InstructorTable.tableName,
                        "${InstructorTable.userId}={userId}",
                        "userId" to user.id)
                }
                // The deletes above must run before these inserts, or the old rows would stay next
                // to the new ones for the same user.
                user.student?.forEach {
                    insertWithOnConflict(
                        StudentTable.tableName,
                        null,
                        studentToContentValuesMapper.invoke(it, user.id, false),
                        SQLiteDatabase.CONFLICT_REPLACE)
                }

                user.aspirant?.forEach {
                    insertWithOnConflict(
                        StudentTable.tableName,
                        null,
                        studentToContentValuesMapper.invoke(it, user.id, true),
                        SQLiteDatabase.CONFLICT_REPLACE)
                }

                user.instructor?.forEach {
                    insertWithOnConflict(
                        InstructorTable.tableName,
                        null,
                        instructorToContentValuesMapper.invoke(it, user.id),
                        SQLiteDatabase.CONFLICT_REPLACE)
                }

                // The user row is written last and, on conflict, replaces the existing row.
                insertWithOnConflict(
                    UserTable.tableName,
                    null,
                    userToContentValuesMapper.invoke(user),
                    SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    /**
     * The student delete has no isAspirant condition, so both kinds of student row are removed
     * together with the instructor rows and the user row.
     */
    override fun deleteUserById(userId: String) {
        sqliteOpenHelper.use {
            transaction {
                delete(StudentTable.tableName,
                    "${StudentTable.userId}={userId}",
                    "userId" to userId)
                delete(InstructorTable.tableName,
                    "${InstructorTable.userId}={userId}",
                    "userId" to userId)
                delete(UserTable.tableName,
                    "${UserTable.id}={id}",
                    "id" to userId)
            }
        }
    }
}
