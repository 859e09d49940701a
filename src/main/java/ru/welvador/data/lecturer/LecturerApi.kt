/*
 * Fetches all lecturers, or those of one department, with a GET to /lecturers. The department
 * filter goes in as the departmentId query parameter, and ApiClient's requestList decodes each
 * element as Lecturer.
 */
package ru.welvador.data.lecturer

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Lecturer

class LecturerApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    fun getLecturerList(): ApiResponse<List<Lecturer>> =
        requestList(RequestConfig(RequestMethod.GET, "/lecturers"), Lecturer::class.java)

    fun getLecturerListByDepartmentId(departmentId: String): ApiResponse<List<Lecturer>> =
        requestList(RequestConfig(RequestMethod.GET, "/lecturers", query = mapOf("departmentId" to departmentId)), Lecturer::class.java)
}
