/*
 * Fetches every faculty with a GET to /faculties. ApiClient's requestList decodes each element as
 * Faculty, using the constructor's arguments for address and client.
 */
package ru.welvador.data.faculty

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Faculty

class FacultyApi(
    baseUrl: String,
    okHttpClient: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, okHttpClient, moshi, preferences) {

    fun getFacultyList(): ApiResponse<List<Faculty>> =
        requestList(RequestConfig(RequestMethod.GET, "/faculties"), Faculty::class.java)
}
