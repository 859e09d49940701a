/*
 * Serves the faculty list straight from FacultyApi's response data, with no local copy.
 */
package ru.welvador.data.faculty

import ru.welvador.domain.model.Faculty
import ru.welvador.domain.source.FacultyReader

/**
 * FacultyReader backed by FacultyApi; every read calls the API.
 */
class CloudFacultyReader(private val api: FacultyApi) : FacultyReader {

    override fun readFacultyList(): List<Faculty> = api.getFacultyList().data
}
