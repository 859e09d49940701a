/*
 * Drives real use cases out of App's Kodein graph against StandInServer. One test forces an
 * expired cookie and checks the order of login and retry. The other walks the faculty, group,
 * timetable and session downloads and checks what comes back.
 */
package ru.welvador.data.api

import android.os.Bundle
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.welvador.App
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Faculty
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.presentation.STUDENT
import ru.welvador.presentation.STUDENT_PASSWORD
import ru.welvador.presentation.signIn
import ru.welvador.standin.StandInServer

/** The login's retry and downloads through the app's own Kodein (App under Robolectric), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    private lateinit var kodein: Kodein

    @Before
    fun setUp() {
        StandInServer.startOnce()
        // No @Config application is set here, so the Robolectric application is App with its full
        // Kodein graph.
        kodein = (RuntimeEnvironment.getApplication() as App).kodein
    }

    /**
     * Resolved again on every access.
     */
    private val auth get() = kodein.instance<UseCase<Unit>>("auth")

    @Test
    fun expiredCookieLogsInAgainAndRetries() {
        signIn(STUDENT, STUDENT_PASSWORD)
        // Overwrites the fresh cookie so that the first request is refused.
        ApiClient.setAuthToken("WelvadorAuth", "expired")
        val attempts = mutableListOf<String>()
        // Carries the faculties or the error out of the launched job.
        val result = CompletableDeferred<List<Faculty>>()
        runBlocking {
            // isNeedAuthorization returns false, which skips any upfront login, so the refused
            // request itself must trigger forceAuthorization and then a second run of block.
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
        // Exactly one retry: request, login, request.
        assertEquals(listOf("request", "login", "request"), attempts)
        // await rethrows the error if onError completed the result with it, so a failed retry
        // fails here.
        assertEquals(2, runBlocking { result.await() }.size)
    }

    @Test
    fun facultyGroupAndTimetableDownloadsGiveTheServersData() {
        signIn(STUDENT, STUDENT_PASSWORD)
        val faculty = runBlocking { kodein.instance<UseCase<List<Faculty>>>("get_faculty_list")().await() }.first()
        val groups = runBlocking {
            // The faculty goes into a Bundle as a Parcelable under the key faculty.
            kodein.instance<UseCase<List<Group>>>("get_group_list_by_faculty")(Bundle().apply { putParcelable("faculty", faculty) }).await()
        }
        // The expected order is the list as it is returned, not an alphabetical one.
        assertEquals(listOf("ИТ-201", "ИТ-202", "ИТ-101"), groups.map { it.name })

        val group = Bundle().apply { putParcelable("group", groups.first()) }
        val events = runBlocking { kodein.instance<UseCase<List<StudentEvent>>>("get_student_schedule")(group).await() }
        assertEquals(8, events.size)
        val lecture = events.first { it.id == "e0000000-0000-0000-0201-000000000001" }
        // 8 hours and 30 minutes counted in seconds: 30600.
        assertEquals(8 * 3600L + 30 * 60, lecture.timeStart)
        assertEquals("Соколов", lecture.lecturerLastName)
        // a dated event loses its week day and week parity
        assertEquals(WeekNumber.BOTH, events.first { it.id == "e0000000-0000-0000-0201-000000000008" }.weekNumber)
        val session = runBlocking { kodein.instance<UseCase<List<StudentSessionEvent>>>("get_student_session_event_list")(group).await() }
        // The order of the list is part of the check.
        assertEquals(listOf("5e550000-0000-0000-0201-000000000003", "5e550000-0000-0000-0201-000000000001", "5e550000-0000-0000-0201-000000000002"), session.map { it.id })
    }
}
