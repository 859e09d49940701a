/*
 * Detects schedule changes for locally stored groups and lecturers. It fetches each one's current
 * events from the cloud and compares a SHA-512 hash of them with the stored scheduleHash. Entities
 * whose hashes differ are collected into an Updates object together with the fresh event list.
 * Nothing is written here, so applying the changes is left to the caller.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.ConnectionChecker
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.sha512
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.StudentEventReader

class CheckUpdatesUseCase(
        private val connectionChecker: ConnectionChecker,
        private val localGroupReader: GroupReader,
        private val localLecturerReader: LecturerReader,
        private val cloudStudentEventReader: StudentEventReader,
        private val cloudLecturerEventReader: LecturerEventReader
) : UseCase<Updates> {
    override suspend operator fun invoke(params: Bundle?): Deferred<Updates> {
        return GlobalScope.async(Dispatchers.Default) {
            // Local lists are read even when offline, but they are only used when online.
            val localGroupList: List<Group> = localGroupReader.readGroupList()
            val localLecturerList: List<Lecturer> = localLecturerReader.readLecturerList()
            val updates = Updates()
            // When offline, an empty Updates is returned rather than an error, so callers cannot
            // tell "offline" from "nothing changed".
            if (connectionChecker.isOnline()) {
                localGroupList.forEach { group ->
                    val eventList = cloudStudentEventReader.readStudentEventListByGroupId(group.id)
                    // Any difference counts as a change, including a group with no stored hash
                    // yet. An identical event list yields the same hash and is skipped.
                    if (group.scheduleHash != eventList.sha512()) {
                        updates.groups[group] = eventList
                    }
                }
                // Lecturers are checked only after all groups. Each one costs one cloud call, and
                // a failure aborts the whole check.
                localLecturerList.forEach { lecturer ->
                    val eventList =
                        cloudLecturerEventReader.readLecturerEventListByLecturerId(lecturer.id)
                    if (lecturer.scheduleHash != eventList.sha512()) {
                        updates.lecturers[lecturer] = eventList
                    }
                }
            }
            return@async updates
        }
    }
}
