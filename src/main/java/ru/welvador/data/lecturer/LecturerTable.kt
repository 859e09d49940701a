package ru.welvador.data.lecturer

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

/**
 * SQL-таблица для хранения информации о преподавателях
 * [id] Id преподавателя
 * [firstName] имя преподавателя
 * [middleName] отчество преподавателя
 * [lastName] фамилия преподавателя
 * [termDate] дата семестра
 * [updateDate] дата обновления
 * [departmentName] отдел, в котором преподает
 * [scheduleHash] хеш расписания
 * [groupTermNumbers] номера семестров групп преподавателя
*/
object LecturerTable {
    val tableName: String = "Lecturer"
    var id: String = "id"
    val firstName: String = "first_name"
    val middleName: String = "middle_name"
    val lastName: String = "last_name"
    val termDate: String = "term_date"
    /**
     * Neither lecturerToContentValuesMapper nor lecturerMapRowParser touches this column.
     */
    val updateDate: String = "update_date"
    val departmentName: String = "department_name"
    val scheduleHash: String = "schedule_hash"
    val groupTermNumbers: String = "group_term_numbers"

    /**
     * With ifNotExists set to true, an existing table is left as is. New columns added here never
     * reach a database that already has the table.
     */
    fun createTable(db: SQLiteDatabase) {
        db.createTable(
            tableName, true,
            id to TEXT + PRIMARY_KEY,
            firstName to TEXT,
            middleName to TEXT,
            lastName to TEXT,
            termDate to INTEGER,
            updateDate to INTEGER,
            departmentName to TEXT,
            scheduleHash to TEXT,
            groupTermNumbers to TEXT
        )
    }
}
