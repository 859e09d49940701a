/*
 * Reads a group's student events and session events from local SQLite, selecting rows by group id
 * and letting an injected cursor mapper build the domain list.
 */
package ru.welvador.data.studentevent

import android.database.Cursor
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.select
import ru.welvador.domain.model.CurrentTerm
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.source.StudentEventReader

class LocalStudentEventReader(
        private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
        private val cursorToStudentEventListMapper: Cursor.() -> List<StudentEvent>,
        private val cursorToStudentSessionEventListMapper: Cursor.() -> List<StudentSessionEvent>
) : StudentEventReader {

    override fun readStudentEventListByGroupId(groupId: String): List<StudentEvent> {
        // The database is held open only inside use, so the mapper must consume the cursor before
        // the block returns.
        return sqliteOpenHelper.use {
            // whereArgs puts the groupId value into the {groupId} placeholder as an escaped string
            // literal.
            select(StudentEventTable.tableName)
                    .whereArgs("${StudentEventTable.groupId}={groupId}", "groupId" to groupId)
                    .exec(cursorToStudentEventListMapper)
        }
    }

    override fun readCurrentTermByGroupId(groupId: String): CurrentTerm = throw UnsupportedOperationException()

    override fun readStudentSessionEventListByGroupId(groupId: String): List<StudentSessionEvent> {
        return sqliteOpenHelper.use {
            // Same query against the session event table, mapped by its own lambda.
            select(StudentSessionEventTable.tableName)
                    .whereArgs("${StudentSessionEventTable.groupId}={groupId}", "groupId" to groupId)
                    .exec(cursorToStudentSessionEventListMapper)
        }
    }
}
