/*
 * Shows one kind of survey list, picked by the "survey_type_key" bundle argument, and loads it
 * through injected use cases when the view is created. createView shows a loading state, then runs
 * the load inside a handler that can refresh authorization first, log out on an unauthorized
 * result, or show a not-found message on error. Loaded surveys are split into current and upcoming
 * groups in surveyTypeList, which the view reads. Picking a survey pushes the "survey" controller,
 * and back navigation depends on a stored student flag.
 */
package ru.welvador.presentation.screen.survey.list

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Survey
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.viewmodel.SurveyType

class SurveyListController(val bundle: Bundle) : BaseController(bundle), SurveyListContract.Controller {
    val contractView: SurveyListContract.View by with(this).instance()
    override val view: SurveyListContract.View
        get() = contractView

    override val publicPreferences: Preferences by instance("public")
    /**
     * Filled only after a successful load; createView clears it first so a recreated view does not
     * get a second pair of groups.
     */
    override val surveyTypeList: MutableList<SurveyType> = mutableListOf()

    private val controllerRegistry: ControllerRegistry by instance()
    private val privatePreferences: Preferences by instance("private")
    private val welvadorAuth: UseCase<Unit> by instance("auth")
    private val getSurveyList: UseCase<List<Survey>> by instance("get_survey_list")
    private val getKpiSurveyList: UseCase<List<Survey>> by instance("get_kpi_survey_list")
    private val getProjectSurveyList: UseCase<List<Survey>> by instance("get_project_survey_list")

    override fun createView(container: ViewGroup): View {
        val view = contractView.createView(container)

        val typeSurvey = bundle.getInt("survey_type_key", 0)
        surveyTypeList.clear()
        contractView.setTitle(typeSurvey)
        contractView.showLoading()
        launchWithAuthorizationAttemptErrorHandler(
            Dispatchers.Main,
            contractView.uiResolution,
            onError = {
                contractView.showNotFoundMessage()
                contractView.hideLoading()
            },
            onUnauthorized = { logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences) },
            forceAuthorization = { welvadorAuth().await() },
            block = {
                val currentSurveyList = when (typeSurvey) {
                    // Types 0, 1 and 2 pick the three list use cases; any other value gives an
                    // empty list, so both groups are added empty and the not-found message is
                    // shown.
                    0 -> getSurveyList().await()
                    1 -> getKpiSurveyList().await()
                    // Available surveys become the Current group, sorted so unpassed (false) come
                    // before passed, e.g. [A passed, B unpassed] becomes [B, A]; unavailable ones
                    // become the Upcoming group.
                    2 -> getProjectSurveyList().await()
                    else -> emptyList()
                }
                surveyTypeList.add(SurveyType.Current(currentSurveyList.filter { it.isAvailable }.sortedBy { it.isPassed }))
                surveyTypeList.add(SurveyType.Upcoming(currentSurveyList.filterNot { it.isAvailable }))
                if (currentSurveyList.isNotEmpty()) contractView.surveysLoaded()
                else contractView.showNotFoundMessage()
                contractView.hideLoading()
            },
            isNeedAuthorization = {
                // Token is considered expired when no expiry time is stored or it has passed
                val currentTime = System.currentTimeMillis()
                val expiredTime = privatePreferences.getLong("welvador_token_expire_time")
                expiredTime == 0L || currentTime > expiredTime
            })
        return view
    }

    override fun openSurvey(survey: Survey) = pushControllerWithAnimation(
        controllerRegistry.get("survey", Bundle().also {
            // The next controller gets the survey's own type under the same key this controller
            // reads its type from.
            it.putString("survey_key", survey.id)
            it.putInt("survey_type_key", survey.surveyType)
        })
    )

    override fun onNavigationPressed() {
        // With no stored flag the default true pops this controller; otherwise the parent handles
        // it, and nothing happens if the parent is not a HomeContract.Controller.
        when (publicPreferences.getBoolean("is_student_key", true)) {
            true -> router.popCurrentController()
            false -> (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
        }
    }
}
