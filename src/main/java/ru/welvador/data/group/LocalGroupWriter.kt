/*
 * Stores and removes groups in the local SQLite table through Anko, each change in its own
 * transaction. The ContentValues shape comes from the mapper passed to the constructor.
 */
package ru.welvador.data.group

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.transaction
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupWriter

class LocalGroupWriter(
    private val helper: ManagedSQLiteOpenHelper,
    private val mapFromDomain: Group.() -> ContentValues
) : GroupWriter {

    /** Writing a group again replaces its stored row. */
    override fun writeGroup(group: Group) {
        helper.use {
            transaction {
                // CONFLICT_REPLACE drops the row whose key clashes and inserts the new one instead
                // of failing.
                insertWithOnConflict(GroupTable.tableName, null, group.mapFromDomain(), SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    override fun deleteGroup(group: Group) {
        helper.use {
            transaction {
                // Anko fills the {id} placeholder from the "id" pair; a group that is not stored
                // deletes nothing.
                delete(GroupTable.tableName, "${GroupTable.id}={id}", "id" to group.id)
            }
        }
    }
}
