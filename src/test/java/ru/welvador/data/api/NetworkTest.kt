package ru.welvador.data.api

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.android.autoAndroidModule
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.welvador.data.preferences.PrivatePreferences
import ru.welvador.di.apiModule
import ru.welvador.di.deviceDataModule
import ru.welvador.di.facultyModule
import ru.welvador.di.loginModule
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.exception.ApiException
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.standin.StandInServer

/** Login and downloads through the app's own Kodein modules, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkTest {

    private lateinit var kodein: Kodein
    private lateinit var mobileUrl: String

    @Before
    fun setUp() {
        mobileUrl = StandInServer.startOnce()
        val app = RuntimeEnvironment.getApplication()
        Hawk.init(app).build()
        kodein = Kodein {
            import(autoAndroidModule(app))
            bind<Context>() with instance(app)
            bind<Preferences>("private") with singleton { PrivatePreferences() }
            import(deviceDataModule)
            import(apiModule)
            import(loginModule)
            import(facultyModule)
        }
    }

    private val auth get() = kodein.instance<UseCase<Unit>>("auth")
    private val private get() = kodein.instance<Preferences>("private")

    private fun login(login: String, password: String) = runBlocking {
        auth(Bundle().apply { putString("login", login); putString("password", password) }).await()
    }

    @Test
    fun loginStoresTokenCookieAndMobileAddress() {
        login("student", "student-pass")

        assertEquals("WelvadorAuth", private.getString("welvador_cookie_name"))
        assertTrue(private.getString("welvador_token_key").isNotEmpty())
        assertEquals(mobileUrl, private.getString("welvador_connection_string"))
        assertTrue(private.getLong("welvador_token_expire_time") > System.currentTimeMillis())
        // the cookie the login kept opens the mobile API
        val faculties = runBlocking { kodein.instance<UseCase<List<Faculty>>>("get_faculty_list")().await() }
        assertEquals(listOf("f-it", "f-econ"), faculties.map { it.id })
    }

    @Test
    fun wrongPasswordGivesTheServersError() {
        try {
            login("student", "wrong")
            fail("logged in with a wrong password")
        } catch (e: ApiException) {
            assertEquals(401, e.code)
            assertEquals("Неверный логин или пароль", e.message)
        }
    }

    @Test
    fun expiredCookieLogsInAgainAndRetries() {
        login("student", "student-pass")
        ApiClient.setAuthToken("WelvadorAuth", "expired")
        val attempts = mutableListOf<String>()
        val result = CompletableDeferred<List<Faculty>>()
        runBlocking {
            launchWithAuthorizationAttemptErrorHandler(
                Dispatchers.Default,
                onError = { result.completeExceptionally(it) },
                onUnauthorized = {},
                forceAuthorization = { attempts += "login"; auth().await() },
                block = {
                    attempts += "request"
                    result.complete(kodein.instance<UseCase<List<Faculty>>>("get_faculty_list")().await())
                },
                isNeedAuthorization = { false }
            ).join()
        }
        assertEquals(listOf("request", "login", "request"), attempts)
        assertEquals(2, runBlocking { result.await() }.size)
    }
}
