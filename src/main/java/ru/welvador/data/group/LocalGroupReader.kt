/*
 * Reads groups from the local SQLite table. Each query runs inside the helper's use block and
 * hands its cursor to a mapper that turns rows into Group objects. Lookups filter by group id or
 * faculty id through named, bound arguments.
 */
package ru.welvador.data.group

import android.database.Cursor

import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.select

import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupReader

class LocalGroupReader(
        private val sqliteOpenHelper: ManagedSQLiteOpenHelper,
        private val cursorToGroupMapper: Cursor.() -> Group,
        private val cursorToGroupListMapper: Cursor.() -> List<Group>)
    : GroupReader {
    override fun groupIsActive(groupId: String): Boolean {
        throw UnsupportedOperationException()
    }

    override fun readGroupList(): List<Group> {
        // use runs the block with the database as receiver and takes care of opening and closing
        // it.
        return sqliteOpenHelper.use {
            this.select(GroupTable.tableName).exec(cursorToGroupListMapper)
        }
    }

    override fun readGroupDetailsById(groupId: String): Group {
        return sqliteOpenHelper.use {
            // whereArgs replaces the {id} placeholder with the quoted groupId; when no row
            // matches, the injected single-row mapper decides the outcome.
            this.select(GroupTable.tableName)
                    .whereArgs(GroupTable.id + "={id}", "id" to groupId)
                    .exec(cursorToGroupMapper)
        }
    }

    override fun readGroupListByFacultyId(facultyId: String): List<Group> {
        return sqliteOpenHelper.use {
            this.select(GroupTable.tableName)
                    .whereArgs(GroupTable.facultyId + "={facultyId}", "facultyId" to facultyId)
                    .exec(cursorToGroupListMapper)
        }
    }

    override fun containsGroupById(groupId: String): Boolean {
        return sqliteOpenHelper.use {
            // Uses the top-level cursorToBooleanMapper rather than an injected one, so the result
            // is true as soon as one row has this id.
            this.select(GroupTable.tableName)
                    .whereArgs(GroupTable.id + "={id}", "id" to groupId)
                    .exec(cursorToBooleanMapper)
        }
    }

}
