/*
 * Saves a lecturer's event list locally, first writing the lecturer record stamped with the
 * department's short name and a sha512 hash of that list. A missing or null lecturer, department
 * or list throws BadParamsException. The work runs in GlobalScope.async on Dispatchers.Default, so
 * invoke returns a Deferred and the caller sees any failure only on await.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Department
import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.sha512
import ru.welvador.domain.source.LecturerEventWriter
import ru.welvador.domain.source.LecturerWriter
import ru.welvador.extensions.BadParamsException

class SaveLecturerEventListUseCase(
    private val localLecturerWriter: LecturerWriter,
    private val localLecturerEventWriter: LecturerEventWriter
) : UseCase<Unit> {
    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val lecturer = params?.get("lecturer") as Lecturer?
            ?: throw BadParamsException("lecturer is missing or null!")
        val department = params?.get("department") as Department?
            ?: throw BadParamsException("department is missing or null!")
        @Suppress("UNCHECKED_CAST")
        val eventList = params?.get("lecturer_event_list") as ArrayList<LecturerEvent>?
            ?: throw BadParamsException("lecturer_event_list is missing or null!")
        // This is set on the original before copying so that the written copy carries the
        // department name. The object read from the Bundle is changed as well.
        lecturer.departmentName = department.shortName
        lecturer.copy(
            scheduleHash = eventList.sha512()
        ).also {
            localLecturerWriter.writeLecturer(it)
        }
        // The events are keyed by the lecturer's id only, and they are written after the lecturer
        // record.
        localLecturerEventWriter.writeLecturerEventListByLecturerId(lecturer.id, eventList)
    }
}
