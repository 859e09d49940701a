/*
 * Refreshes the stored schedule for a set of groups and lecturers, taking event lists from a
 * passed Updates object when there is one and from the cloud readers otherwise. For each group it
 * loads the current term, rewrites the group record with term data and a SHA-512 hash of its
 * events, then replaces the group's stored events. Lecturers go through the same path without term
 * data. All groups are processed one at a time before any lecturer.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.Updates
import ru.welvador.domain.model.sha512
import ru.welvador.domain.exception.ApiException
import ru.welvador.domain.source.GroupReader
import ru.welvador.domain.source.GroupWriter
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.domain.source.LecturerEventWriter
import ru.welvador.domain.source.LecturerReader
import ru.welvador.domain.source.LecturerWriter
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.domain.source.StudentEventWriter
import ru.welvador.extensions.toParcelable

class UpdateScheduleUseCase(
    private val localGroupReader: GroupReader,
    private val localGroupWriter: GroupWriter,
    private val localLecturerWriter: LecturerWriter,
    private val localLecturerReader: LecturerReader,
    private val cloudStudentEventReader: StudentEventReader,
    private val localStudentEventWriter: StudentEventWriter,
    private val cloudLecturerEventReader: LecturerEventReader,
    private val localLecturerEventWriter: LecturerEventWriter
) : UseCase<Unit> {

    /**
     * The Deferred completes with Unit after the last lecturer is written; any exception other
     * than the one caught around the term read is rethrown on await.
     */
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // Updates takes priority, because its map keys alone pick the groups and lecturers.
        // Without it, the lists passed in the Bundle are used, and if those are absent every
        // locally stored group or lecturer is refreshed.
        val updates = params?.get("updates_data") as Updates?
        val groups = when {
            updates != null -> ArrayList(updates.groups.keys)
            else -> params?.get("groups_need_to_updated") as ArrayList<Group>?
                ?: ArrayList(localGroupReader.readGroupList())
        }
        val lecturers = when {
            updates != null -> ArrayList(updates.lecturers.keys)
            else -> params?.get("lecturers_need_to_updated") as ArrayList<Lecturer>?
                ?: ArrayList(localLecturerReader.readLecturerList())
        }
        groups.forEach {
            val studentEventList = when {
                // The groups came from this same map's keys, so this lookup matches whenever
                // updates is set, and the cloud read runs only when updates is null.
                updates != null && updates.groups.containsKey(it) -> updates.groups.getValue(it)
                else -> cloudStudentEventReader.readStudentEventListByGroupId(it.id)
            }
            // The current term is optional; defaults are written when it cannot be loaded
            val currentTerm = try {
                cloudStudentEventReader.readCurrentTermByGroupId(it.id)
            } catch (exception: ApiException) {
                null
            }
            // With no term, the dates and the term number become 0 and changedDate becomes
            // null. isModified is always reset to false. The hash comes from the same list stored
            // below.
            localGroupWriter.writeGroup(
                it.copy(
                    termDate = currentTerm?.beginDate ?: 0,
                    changedDate = currentTerm?.changedDate,
                    termNumber = currentTerm?.termNumber ?: 0,
                    isModified = false.toParcelable(),
                    scheduleHash = studentEventList.sha512()
                )
            )
            // Deleting first makes the stored list an exact replacement rather than an addition to
            // the old events.
            localStudentEventWriter.deleteStudentEventListByGroupId(it.id)
            localStudentEventWriter.writeStudentEventListByGroupId(it.id, studentEventList)
        }
        lecturers.forEach {
            val lecturerEventList = when {
                updates != null && updates.lecturers.containsKey(it) -> updates.lecturers.getValue(it)
                else -> cloudLecturerEventReader.readLecturerEventListByLecturerId(it.id)
            }
            // Only scheduleHash changes on the lecturer; its other fields are written back as they
            // were passed in.
            localLecturerWriter.writeLecturer(it.copy(scheduleHash = lecturerEventList.sha512()))
            localLecturerEventWriter.deleteLecturerEventListByLecturerId(it.id)
            localLecturerEventWriter.writeLecturerEventListByLecturerId(it.id, lecturerEventList)
        }
    }
}
