/*
 * Opens the app's SQLite database "susu_online_db" at schema version 6 through Anko's
 * ManagedSQLiteOpenHelper. A new database gets all six tables in one transaction. An existing one
 * goes through onUpgrade, which runs every upgradeVersionN step above oldVersion in ascending
 * order, so a version 1 database passes through all five steps. Each step only creates a table or
 * adds nullable columns, so existing rows survive every upgrade. Downgrades leave the schema
 * untouched.
 */
package ru.welvador.device.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.dropTable
import org.jetbrains.anko.db.transaction
import ru.welvador.data.group.GroupTable
import ru.welvador.data.lecturer.LecturerTable
import ru.welvador.data.lecturerevent.LecturerEventTable
import ru.welvador.data.lecturerevent.LecturerSessionEventTable
import ru.welvador.data.studentevent.StudentEventTable
import ru.welvador.data.studentevent.StudentSessionEventTable

/**
 *
 * Older versions are migrated step by step through the chain of [upgradeVersionX] methods.
 *
 * [upgradeVersion2] - from first version to this.
 * - Added [GroupTable.changedDate]
 * [upgradeVersion3] - from second version to this.
 * - Adding [StudentSessionEventTable]
 * [upgradeVersion4] - from third version to this
 * - Adding [LecturerSessionEventTable]
 * [upgradeVersion5] - from fourth version to this
 * - Added [LecturerEventTable.startDate] and [LecturerEventTable.endDate]
 * [upgradeVersion6] - from fifth version to this
 * - Added [StudentEventTable.startDate] and [StudentEventTable.endDate]
 *
 */
class SusuOnlineSQLiteOpenHelper(context: Context) : ManagedSQLiteOpenHelper(
        context, "susu_online_db", null, 6) {

    override fun onCreate(db: SQLiteDatabase?) {
        // The framework passes the database as nullable here, and a null one creates nothing.
        db?.createTables()
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.let {
            // These are separate ifs rather than else-if, so the steps accumulate. An oldVersion
            // of 3 runs steps 4, 5 and 6. A new schema version needs the constructor number raised
            // and a new if appended at the end.
            if (oldVersion < 2) {
                it.upgradeVersion2()
            }
            if (oldVersion < 3) {
                it.upgradeVersion3()
            }
            if (oldVersion < 4) {
                it.upgradeVersion4()
            }
            if (oldVersion < 5) {
                it.upgradeVersion5()
            }
            if (oldVersion < 6) {
                it.upgradeVersion6()
            }
        }
    }

    /**
     * The framework's default onDowngrade throws, whereas this override keeps the newer schema as
     * it is.
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Downgrades are ignored
    }

    private fun SQLiteDatabase.upgradeVersion2() {
        // The new column defaults to NULL, so rows written before the upgrade stay valid.
        execSQL("ALTER TABLE ${GroupTable.tableName} ADD COLUMN ${GroupTable.changedDate} INTEGER DEFAULT NULL;")
    }

    private fun SQLiteDatabase.upgradeVersion3() {
        // Uses the same createTable call as createTables, so upgraded and fresh databases end up
        // with the same table definition.
        StudentSessionEventTable.createTable(this)
    }

    private fun SQLiteDatabase.upgradeVersion4() {
        LecturerSessionEventTable.createTable(this)
    }

    private fun SQLiteDatabase.upgradeVersion5() {
        // SQLite adds only one column per ALTER TABLE statement, so each date column needs its own
        // statement.
        execSQL("ALTER TABLE ${LecturerEventTable.tableName} ADD COLUMN ${LecturerEventTable.startDate} INTEGER DEFAULT NULL;")
        execSQL("ALTER TABLE ${LecturerEventTable.tableName} ADD COLUMN ${LecturerEventTable.endDate} INTEGER DEFAULT NULL;")
    }

    private fun SQLiteDatabase.upgradeVersion6() {
        execSQL("ALTER TABLE ${StudentEventTable.tableName} ADD COLUMN ${StudentEventTable.startDate} INTEGER DEFAULT NULL;")
        execSQL("ALTER TABLE ${StudentEventTable.tableName} ADD COLUMN ${StudentEventTable.endDate} INTEGER DEFAULT NULL;")
    }

    private fun SQLiteDatabase.removeTables() {
        transaction {
            dropTable(GroupTable.tableName)
            dropTable(LecturerTable.tableName)
            dropTable(StudentEventTable.tableName)
            dropTable(LecturerEventTable.tableName)
            dropTable(StudentSessionEventTable.tableName)
            dropTable(LecturerSessionEventTable.tableName)
        }
    }

    private fun SQLiteDatabase.createTables() {
        // Runs inside a transaction, so a failure part-way leaves none of the six tables created.
        transaction {
            GroupTable.createTable(this)
            LecturerTable.createTable(this)
            StudentEventTable.createTable(this)
            LecturerEventTable.createTable(this)
            StudentSessionEventTable.createTable(this)
            LecturerSessionEventTable.createTable(this)
        }
    }

}
