/*
 * Stores student events and student session events in the local SQLite database, replacing or
 * removing the rows for one group. Each public method opens the database through the Anko helper
 * and does all of its work inside one transaction. The replace methods first delete the matching
 * rows and then insert the new list, so readers see either the old set or the new one. Each domain
 * object is turned into column values by an injected mapper, so this class only decides which rows
 * are deleted and inserted.
 */
package ru.welvador.data.studentevent

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.transaction
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.source.StudentEventWriter

/**
 * The two mapper functions turn one domain object into the column values of one row, for the event
 * table and the session event table.
 */
class LocalStudentEventWriter(
    private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
    private val studentEventToContentValuesMapper: (StudentEvent) -> ContentValues,
    private val studentSessionEventToContentValuesMapper: (StudentSessionEvent) -> ContentValues,
) : StudentEventWriter {
    
    /**
     * Replaces every stored event of the group: the delete and the inserts run in one transaction,
     * so if any step throws, nothing is committed.
     */
    override fun writeStudentEventListByGroupId(groupId: String, studentEventList: List<StudentEvent>) {
        with(sqliteOpenHelper) {
            use {
                transaction {
                    delete(StudentEventTable.tableName, "${StudentEventTable.groupId}={groupId}",
                        "groupId" to groupId)
                    
                    // CONFLICT_IGNORE skips any row that breaks a unique constraint instead of
                    // failing, so the first of such duplicate events in the list is kept.
                    studentEventList.forEach { studentEvent ->
                        insertWithOnConflict(
                            StudentEventTable.tableName,
                            null,
                            studentEventToContentValuesMapper(studentEvent),
                            SQLiteDatabase.CONFLICT_IGNORE)
                    }
                }
            }
        }
    }
    
    /**
     * Replaces only the events matching the group, term, term part and one of the given sub
     * groups; events of other sub groups stay.
     */
    override fun writeStudentEventListByParams(groupId: String,
                                               termNumber: Int,
                                               termPart: Int,
                                               subGroups: List<Int>,
                                               studentEventList: List<StudentEvent>) {
        // Each triple holds the column name, the placeholder name used in the where clause and the
        // value bound to it.
        val defaultDeleteQueryParts = mutableListOf(
            Triple(StudentEventTable.groupId, "groupId", groupId),
            Triple(StudentEventTable.termNumber, "termNumber", termNumber),
            Triple(StudentEventTable.termPart, "termPart", termPart),
        )
        
        // One delete query per sub group, each combining the common parts with the sub group number
        val deleteQueryList = subGroups.map { subGroupNumber ->
            val deleteQueryParts =
                defaultDeleteQueryParts.toList() +
                    Triple(StudentEventTable.subGroupNumber, "subGroupNumber", subGroupNumber)
            
            deleteQueryParts
        }
        
        with(sqliteOpenHelper) {
            use {
                transaction {
                    // With subGroups [1, 2] this runs two deletes, each with "groupId={groupId}
                    // AND termNumber={termNumber} AND termPart={termPart} AND
                    // subGroupNumber={subGroupNumber}"; an empty subGroups list deletes nothing,
                    // but the inserts below still run.
                    deleteQueryList.forEach { deleteQueryParts ->
                        delete(StudentEventTable.tableName,
                            whereClause = deleteQueryParts.joinToString(" AND ") { "${it.first}={${it.second}}" },
                            args = *deleteQueryParts.map { Pair(it.second, it.third) }.toTypedArray())
                    }
                    
                    studentEventList.forEach { studentEvent ->
                        insertWithOnConflict(
                            StudentEventTable.tableName,
                            null,
                            studentEventToContentValuesMapper(studentEvent),
                            SQLiteDatabase.CONFLICT_IGNORE)
                    }
                }
            }
        }
    }
    
    /**
     * Removes all events of the group without inserting anything.
     */
    override fun deleteStudentEventListByGroupId(groupId: String) {
        with(sqliteOpenHelper) {
            use {
                transaction {
                    delete(StudentEventTable.tableName, "${StudentEventTable.groupId}={groupId}",
                        "groupId" to groupId)
                }
            }
        }
    }
    
    /**
     * Same delete-then-insert replacement as for events, applied to the session event table.
     */
    override fun writeStudentSessionEventListByGroupId(groupId: String, studentSessionEventList: List<StudentSessionEvent>) {
        with(sqliteOpenHelper) {
            use {
                transaction {
                    delete(StudentSessionEventTable.tableName, "${StudentSessionEventTable.groupId}={groupId}",
                        "groupId" to groupId)
                    
                    studentSessionEventList.forEach { studentSessionEvent ->
                        insertWithOnConflict(
                            StudentSessionEventTable.tableName,
                            null,
                            studentSessionEventToContentValuesMapper(studentSessionEvent),
                            SQLiteDatabase.CONFLICT_IGNORE)
                    }
                }
            }
        }
    }
    
    /**
     * Removes all session events of the group.
     */
    override fun deleteStudentSessionEventListByGroupId(groupId: String) {
        with(sqliteOpenHelper) {
            use {
                transaction {
                    delete(StudentSessionEventTable.tableName, "${StudentSessionEventTable.groupId}={groupId}",
                        "groupId" to groupId)
                }
            }
        }
    }
}
