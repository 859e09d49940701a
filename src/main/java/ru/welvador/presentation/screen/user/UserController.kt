/*
 * Builds the user screen from stored data: the profile comes from private preferences, and the
 * role flag and role object come from public preferences. Students also get their contracts loaded
 * through a launch helper that can refresh authorization and logs out when unauthorized.
 * Instructors get only the profile. Navigation presses are passed to a HomeContract parent.
 */
package ru.welvador.presentation.screen.user

import android.os.Bundle
import android.view.ViewGroup

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import kotlinx.coroutines.Dispatchers

import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.StudentContract
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.screen.home.HomeContract

class UserController(bundle: Bundle) : BaseController(bundle), UserContract.Controller {

    // region Dependencies

    override val view: UserContract.View by with(this).instance()

    private val controllerRegistry: ControllerRegistry by injector.instance()

    private val publicPreferences: Preferences by injector.instance(tag = "public")

    private val privatePreferences: Preferences by injector.instance(tag = "private")

    private val welvadorAuth: UseCase<Unit> by injector.instance(tag = "auth")

    private val getStudentContracts: UseCase<List<StudentContract>> by injector.instance(tag = "get_student_contracts")

    // endregion

    override fun createView(container: ViewGroup) = view.createView(container).also {
        // These reads run inside the also block after view.createView returns, so the view exists
        // before any userLoaded or contractsLoaded call reaches it.
        val first: String = privatePreferences.getString("first_name")
        val middle: String = privatePreferences.getString("middle_name")
        val last: String = privatePreferences.getString("last_name")
        val email: String = privatePreferences.getString("email_key")

        val firstInitial = if (first.firstOrNull() != null) "${first.first()}." else ""
        // The middle initial appears only when there is a first initial. First "Anna", middle
        // "Maria" and last "Smith" give "Smith A. M."; an empty first name gives "Smith" followed
        // by two spaces.
        val middleInitial = if (middle.firstOrNull() != null && firstInitial.isNotEmpty()) "${middle.first()}." else ""

        val name = "$last $firstInitial $middleInitial"
        val isStudent = publicPreferences.getBoolean("is_student_key")
        if (isStudent) {
            val student = publicPreferences.getObject("student", Student::class)
            view.userLoaded(name, email, student)
            // Runs on the main dispatcher, so contractsLoaded reaches the view on the UI thread.
            // The lambdas supply the token-expiry check, a refresh through the auth use case, the
            // contract load, and a log-out through the "login" controller from the registry.
            launchWithAuthorizationAttemptErrorHandler(context = Dispatchers.Main, onUnauthorized = {
                logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences)
            }, block = {
                val contracts = getStudentContracts().await()
                view.contractsLoaded(contracts)
            }, forceAuthorization = {
                welvadorAuth().await()
            }, isNeedAuthorization = {
                // true when the token expiry time is missing or already passed
                val expiryTime = privatePreferences.getLong("welvador_token_expire_time")
                expiryTime == 0L || System.currentTimeMillis() > expiryTime
            }, onError = {})
        }
        else {
            val instructor = publicPreferences.getObject("instructor", Instructor::class)
            view.userLoaded(name, email, instructor)
        }
    }

    /**
     * Does nothing when the parent is not a HomeContract.Controller.
     */
    override fun onNavigationPressed() {
        (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
    }

}
