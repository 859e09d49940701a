/*
 * Calls the group endpoints on the catalogUrl base. The full list and the list for one faculty
 * share the path /groups and differ only in the facultyId query parameter. The active check puts
 * the group id into the path and decodes the reply as Boolean.
 */
package ru.welvador.data.group

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Group

class GroupApi(
    catalogUrl: String,
    httpClient: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(catalogUrl, httpClient, moshi, preferences) {

    /**
     * A GET with no facultyId asks for every group.
     */
    fun getGroupList(): ApiResponse<List<Group>> =
        requestList(RequestConfig(RequestMethod.GET, "/groups"), Group::class.java)

    fun getGroupListByFacultyId(facultyId: String): ApiResponse<List<Group>> =
        requestList(RequestConfig(RequestMethod.GET, "/groups", query = mapOf("facultyId" to facultyId)), Group::class.java)

    /**
     * A groupId of "42" requests /groups/42/active.
     */
    fun isGroupActive(groupId: String): ApiResponse<Boolean> =
        request(RequestConfig(RequestMethod.GET, "/groups/$groupId/active"), Boolean::class.java)
}
