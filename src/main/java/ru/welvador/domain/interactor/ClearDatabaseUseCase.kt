/*
 * Empties the student event, lecturer event, group and lecturer tables on a background dispatcher,
 * ignoring params, and returns a Deferred that the caller must await to know the wipe finished.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.transaction
import ru.welvador.data.group.GroupTable
import ru.welvador.data.lecturer.LecturerTable
import ru.welvador.data.lecturerevent.LecturerEventTable
import ru.welvador.data.studentevent.StudentEventTable
import ru.welvador.domain.common.UseCase

class ClearDatabaseUseCase(
    private val sqliteOpenHelper: ManagedSQLiteOpenHelper
): UseCase<Unit> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {

        sqliteOpenHelper.use {
            // Anko's transaction commits the four deletes together; if one of them throws, none of
            // the deletions is kept.
            transaction {
                delete(StudentEventTable.tableName)
                delete(LecturerEventTable.tableName)
                delete(GroupTable.tableName)
                delete(LecturerTable.tableName)
            }
        }
    }
}
