/*
 * Logs the user in on a background coroutine. It resolves the credentials and picks an API version
 * from the server minimum. It posts the login, then rejects locked accounts. It chooses the
 * connection string and persists the session data. Finally it installs the auth token on
 * ApiClient, and callers await the Deferred to see any failure.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.data.api.ApiClient
import ru.welvador.data.login.LoginApi
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.exception.ApiException
import ru.welvador.domain.source.DeviceDataReader

class AuthUserUseCase(
        private val loginApi: LoginApi,
        private val deviceDataReader: DeviceDataReader,
        private val preferences: Preferences
) : UseCase<kotlin.Unit> {
    override suspend operator fun invoke(params: Bundle?): Deferred<kotlin.Unit> {

        return GlobalScope.async(Dispatchers.Default) {
            preferences.editor().putString("login_connection_string", "https://login-api.example/login")

            // A Bundle value is used only when it is a String. Otherwise the stored username is
            // used, and the same holds for the password below.
            val login: String? = params?.get("login") as? String ?: preferences.getString("welvador_username")
            val password: String? = params?.get("password") as? String ?: preferences.getString("welvador_password")

            // Only the major part of the version string counts. For "3.2" the major is 3 and
            // apiVersion becomes 4, while "5.1" gives 5. A non-numeric major throws
            // NumberFormatException.
            val minApiVersion = loginApi.getMinApiVersion().data.split('.')[0].toInt()
            val apiVersion = maxOf(minApiVersion, 4)

            val deviceId = deviceDataReader.readId()

            val loginResponse = loginApi.postLogin(
                apiVersion,
                login,
                password,
                deviceId
            )
            val loginData = loginResponse.data

            // A locked account fails with code 503 before anything is written to preferences or
            // ApiClient.
            if (loginData.loginInfo.isLock) {
                throw ApiException(loginData.loginInfo.lockMessage, code = 503)
            }

            val token = loginData.token

            // first throws NoSuchElementException when there is no "Release" connection or no
            // matching entry, so login fails before any state is saved.
            var connectionString: String? = loginData.connections.first { it.type == "Release" }
                .entries.first { it.name == "Welvador.Api.Mobile" }
                .connectionString
            // Admins may replace the release connection string with a temporary one
            if (preferences.getBoolean("is_admin") && preferences.getBoolean("use_temp_connection_string")) {
                preferences.editor()
                    .putString("const_welvador_connection_string", connectionString)
                // The temporary string is used when stored. Otherwise the release string obtained
                // above is kept.
                connectionString = preferences.getString("temp_connection_string", connectionString!!)
            }
            // use applies all these writes together after the block, so the session fields are
            // committed as one batch.
            preferences.editor().use {
                putString("welvador_user_id", loginData.userId)
                putString("welvador_username", loginData.userName)
                putString("welvador_password", password)
                putString("welvador_connection_string", connectionString)
                putString("welvador_cookie_name", token.cookieName)
                putString("welvador_token_key", token.value)
                // lifeTime is in seconds and is converted to milliseconds. For 3600 the expiry is
                // now plus 3,600,000 ms.
                putLong(
                    "welvador_token_expire_time",
                    System.currentTimeMillis() + token.lifeTime * 1000
                )
                // Reset on every login, so a push token is requested again for this session.
                putBoolean("push_token_received", false)
                putBoolean("is_admin", loginData.loginInfo.isAdmin)
                putString("first_name", loginData.firstName)
                putString("middle_name", loginData.middleName)
                putString("last_name", loginData.lastName)
                putString("email_key", loginData.email)
            }

            // Runs only after the session has been saved, so the client token always matches the
            // stored one.
            ApiClient.setAuthToken(
                loginData.token.cookieName,
                loginData.token.value
            )
            Unit
        }
    }
}
