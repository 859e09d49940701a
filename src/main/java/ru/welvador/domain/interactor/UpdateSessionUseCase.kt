/*
 * Refreshes stored session events for a set of groups and lecturers from the cloud readers and
 * reports which ones changed. Groups are handled first, then lecturers; for each, the local and
 * cloud lists are read, the entry is marked in an Updates result when the cloud list differs, and
 * the local list is replaced with the cloud one. Along the way the code tracks whether the
 * schedule selected in public preferences has an empty session. That flag is saved to private
 * preferences after both loops. The work runs on Dispatchers.Default, and invoke returns the
 * Deferred from async.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.sha512
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.domain.source.LecturerEventWriter
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.domain.source.StudentEventWriter

class UpdateSessionUseCase(
        private val localGroupReader: GroupReader,
        private val localLecturerReader: LecturerReader,
        private val cloudStudentEventReader: StudentEventReader,
        private val localStudentEventReader: StudentEventReader,
        private val localStudentEventWriter: StudentEventWriter,
        private val cloudLecturerEventReader: LecturerEventReader,
        private val localLecturerEventReader: LecturerEventReader,
        private val localLecturerEventWriter: LecturerEventWriter,
        private val publicPreferences: Preferences,
        private val privatePreferences: Preferences
) : UseCase<Updates> {
    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val updates = Updates()

        // Callers may pass the groups to refresh in the Bundle; when the key is missing or not an
        // ArrayList, every locally stored group is used.
        val groupList = params?.get("groups_need_to_updated") as? ArrayList<Group>
                ?: ArrayList(localGroupReader.readGroupList())

        val lecturerList = params?.get("lecturers_need_to_updated") as? ArrayList<Lecturer>
                ?: ArrayList(localLecturerReader.readLecturerList())

        // The selected type and ids decide which single group or lecturer sets isEmptySession; if
        // none is in the lists, the flag stays true.
        val type = ScheduleType.valueOfOrNull(publicPreferences.getString("schedule_type"))
        val groupId = publicPreferences.getString("group_id")
        val lecturerId = publicPreferences.getString("lecturer_id")

        // Tracks whether the currently selected schedule has no session events
        var isEmptySession = true

        groupList.forEach {group ->
            val localEventList = localStudentEventReader.readStudentSessionEventListByGroupId(group.id)
            val cloudEventList = cloudStudentEventReader.readStudentSessionEventListByGroupId(group.id)
            // An empty cloud list never marks a change. For example, with 3 local events and 0
            // cloud events there is no entry, yet the local list is still overwritten with the
            // empty one below.
            if (cloudEventList.isNotEmpty() && localEventList.sha512() != cloudEventList.sha512())
                updates.groups[group] = listOf()

            if (type === ScheduleType.STUDENT && groupId == group.id)
                isEmptySession = cloudEventList.isEmpty()

            // Deleting before writing leaves the stored list exactly equal to the cloud list.
            localStudentEventWriter.deleteStudentSessionEventListByGroupId(group.id)
            localStudentEventWriter.writeStudentSessionEventListByGroupId(group.id, cloudEventList)
        }

        lecturerList.forEach { lecturer ->
            val localEventList = localLecturerEventReader.readLecturerSessionEventListByLecturerId(lecturer.id)
            val cloudEventList = cloudLecturerEventReader.readLecturerSessionEventListByLecturerId(lecturer.id)
            if (cloudEventList.isNotEmpty() && localEventList.sha512() != cloudEventList.sha512())
                updates.lecturers[lecturer] = listOf()

            if (type === ScheduleType.LECTURER && lecturerId == lecturer.id)
                isEmptySession = cloudEventList.isEmpty()

            localLecturerEventWriter.deleteLecturerSessionEventListByLecturerId(lecturer.id)
            localLecturerEventWriter.writeLecturerSessionEventListByLecturerId(lecturer.id, cloudEventList)
        }

        // Written once, after both loops, so the lecturer loop's value wins if both types somehow
        // matched.
        privatePreferences.editor().use {
            putBoolean("session_event_list_is_empty", isEmptySession)
        }

        // The map values are empty lists, so only the keys tell callers what changed.
        return@async updates
    }
}
