/*
 * Fetches lecturer timetables and the lecturer's groups through ApiClient. Schedule and session
 * lists take the lecturer id in the path under /schedule/lecturer and /session/lecturer. The group
 * list path has no id, and its elements decode as Group.
 */
package ru.welvador.data.lecturerevent

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.LecturerEvent
import ru.welvador.domain.model.LecturerSessionEvent

class LecturerEventApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    /**
     * The lecturer id goes into the path, e.g. "7" gives /schedule/lecturer/7.
     */
    fun getLecturerEventListByLecturerId(lecturerId: String): ApiResponse<List<LecturerEvent>> =
        requestList(RequestConfig(RequestMethod.GET, "/schedule/lecturer/$lecturerId"), LecturerEvent::class.java)

    /** The session events of the lecturer with this id. */
    fun getLecturerSessionEventListByGroupId(lecturerId: String): ApiResponse<List<LecturerSessionEvent>> =
        requestList(RequestConfig(RequestMethod.GET, "/session/lecturer/$lecturerId"), LecturerSessionEvent::class.java)

    /** The groups of the lecturer who is logged in. */
    fun getLecturerGroupList(): ApiResponse<List<Group>> =
        requestList(RequestConfig(RequestMethod.GET, "/lecturer/groups"), Group::class.java)
}
