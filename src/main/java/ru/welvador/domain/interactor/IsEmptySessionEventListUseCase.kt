/*
 * Reports whether the locally stored session events are empty for the group or the lecturer given
 * in the Bundle, and saves that answer in private preferences. The group is checked first, and the
 * lecturer only when no group is given. When neither is present, the list counts as empty.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerEventReader
import ru.welvador.domain.source.StudentEventReader

class IsEmptySessionEventListUseCase(
        private val localStudentEventReader: StudentEventReader,
        private val localLecturerEventReader: LecturerEventReader,
        private val privatePreferences: Preferences
) : UseCase<Boolean> {

    override suspend fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        val group = params?.get("group") as? Group

        val lecturer = params?.get("lecturer") as? Lecturer

        val isEmptyList =
                if (group != null)
                    localStudentEventReader.readStudentSessionEventListByGroupId(group.id).isEmpty()
                else if (lecturer != null)
                    localLecturerEventReader.readLecturerSessionEventListByLecturerId(lecturer.id).isEmpty()
                else
                    true

        // The flag is written on every call that gets this far, including the true written when no
        // group or lecturer was given, so the stored value follows the latest check.
        privatePreferences.editor().use {
            putBoolean("session_event_list_is_empty", isEmptyList)
        }

        isEmptyList
    }
}
