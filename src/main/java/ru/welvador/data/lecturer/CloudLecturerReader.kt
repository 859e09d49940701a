/*
 * Reads lecturer lists through LecturerApi, returning each response's data; the two lookups by id
 * throw instead.
 */
package ru.welvador.data.lecturer

import ru.welvador.domain.model.Lecturer
import ru.welvador.domain.source.LecturerReader

/**
 * LecturerReader backed by LecturerApi. Details and presence by id are read from the local store
 * only.
 */
class CloudLecturerReader(private val api: LecturerApi) : LecturerReader {

    override fun readLecturerList(): List<Lecturer> = api.getLecturerList().data

    override fun readLecturerListByDepartmentId(departmentId: String): List<Lecturer> =
        api.getLecturerListByDepartmentId(departmentId).data

    /**
     * This method throws UnsupportedOperationException on every call.
     */
    override fun readLecturerDetailsById(lecturerId: String): Lecturer {
        throw UnsupportedOperationException()
    }

    /**
     * This method throws UnsupportedOperationException on every call.
     */
    override fun containsLecturerById(lecturerId: String): Boolean {
        throw UnsupportedOperationException()
    }
}
