/*
 * Fetches a group's timetable, session events and current term, each keyed by the group id in the
 * path. Both lists go through requestList; the term is a single CurrentTerm through request.
 */
package ru.welvador.data.studentevent

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.CurrentTerm
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent

class StudentEventApi(
    url: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(url, client, moshi, preferences) {

    /**
     * A groupId of "g1" requests /schedule/group/g1.
     */
    fun getStudentEventListByGroupId(groupId: String): ApiResponse<List<StudentEvent>> =
        requestList(RequestConfig(RequestMethod.GET, "/schedule/group/$groupId"), StudentEvent::class.java)

    fun getStudentSessionEventListByGroupId(groupId: String): ApiResponse<List<StudentSessionEvent>> =
        requestList(RequestConfig(RequestMethod.GET, "/session/group/$groupId"), StudentSessionEvent::class.java)

    /**
     * Unlike the two lists, this decodes one CurrentTerm object, not a list.
     */
    fun getCurrentTermByGroupId(groupId: String): ApiResponse<CurrentTerm> =
        request(RequestConfig(RequestMethod.GET, "/term/group/$groupId"), CurrentTerm::class.java)
}
