/*
 * Talks to the login server through ApiClient: a GET for the lowest API version as a string, and a
 * POST of credentials that decodes into WelvadorLogin.
 */
package ru.welvador.data.login

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.WelvadorLogin

/**
 * The university's login server.
 */
class LoginApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    /** The lowest API version the server accepts, e.g. "4.0". */
    fun getMinApiVersion(): ApiResponse<String> =
        request(RequestConfig(RequestMethod.GET, "/version"), String::class.java)

    /**
     * The version picks the path, so 4 posts to /v4. The body is a map of Login, Password and
     * DeviceId, where login and password may be null. The fourth argument spells out the body type
     * as Map<String, String>, which the map's runtime class does not carry.
     */
    fun postLogin(apiVersion: Int, login: String?, password: String?, deviceId: String): ApiResponse<WelvadorLogin> =
        request(
            RequestConfig(RequestMethod.POST, "/v$apiVersion"),
            WelvadorLogin::class.java,
            mapOf("Login" to login, "Password" to password, "DeviceId" to deviceId),
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        )
}
