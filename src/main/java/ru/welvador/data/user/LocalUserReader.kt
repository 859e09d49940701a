/*
 * Loads one user and its role records from the local SQLite database. The user row is mapped
 * first, and the result is copied with its student, aspirant and instructor lists, each read by
 * the user id. The injected mapper functions turn cursors into domain objects; this class only
 * builds the queries.
 */
package ru.welvador.data.user

import android.database.Cursor
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.select
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.User
import ru.welvador.domain.source.UserReader

class LocalUserReader(private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
                      private val cursorToUserMapper: (Cursor) -> User,
                      private val cursorToStudentListMapper: (Cursor) -> List<Student>,
                      private val cursorToInstructorListMapper: (Cursor) -> List<Instructor>)
    : UserReader {

    /**
     * Each of the four queries runs in its own use block, so they are not read in one transaction.
     * Student rows are split by the isAspirant flag: false fills student and true fills aspirant.
     */
    override fun readUser(userId: String): User {
        return sqliteOpenHelper.use {
            select(UserTable.tableName)
                .whereArgs("${UserTable.id}={id}", "id" to userId)
                .exec(cursorToUserMapper)
        }.copy(
            student = sqliteOpenHelper.use {
                // The same table and filter as the aspirant query below, with only the flag value
                // differing.
                select(StudentTable.tableName)
                    .whereArgs("${StudentTable.userId}={userId} AND ${StudentTable.isAspirant}={isAspirant}",
                        "userId" to userId, "isAspirant" to false)
                    .exec(cursorToStudentListMapper)
            },
            aspirant = sqliteOpenHelper.use {
                select(StudentTable.tableName)
                    .whereArgs("${StudentTable.userId}={userId} AND ${StudentTable.isAspirant}={isAspirant}",
                        "userId" to userId, "isAspirant" to true)
                    .exec(cursorToStudentListMapper)
            },
            instructor = sqliteOpenHelper.use {
                select(InstructorTable.tableName)
                    .whereArgs("${InstructorTable.userId}={userId}", "userId" to userId)
                    .exec(cursorToInstructorListMapper)
            }
        )
    }
}
