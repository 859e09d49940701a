/*
 * Fetches the logged-in user with a GET to /user, which ApiClient decodes into a single User.
 */
package ru.welvador.data.user

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.User

class UserApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    /** The user who is logged in. */
    fun getUserInfo(): ApiResponse<User> =
        request(RequestConfig(RequestMethod.GET, "/user"), User::class.java)
}
