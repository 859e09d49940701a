/*
 * Fetches the departments of one faculty with a GET to /departments, passing the faculty id as the
 * facultyId query parameter. ApiClient's requestList decodes each element as Department, using the
 * base address, client, Moshi and preferences handed to the constructor.
 */
package ru.welvador.data.department

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Department

class DepartmentApi(
    baseUrl: String,
    okHttpClient: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, okHttpClient, moshi, preferences) {

    fun getDepartmentListByFacultyId(facultyId: String): ApiResponse<List<Department>> =
        requestList(RequestConfig(RequestMethod.GET, "/departments", query = mapOf("facultyId" to facultyId)), Department::class.java)
}
