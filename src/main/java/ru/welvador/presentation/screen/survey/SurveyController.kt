/*
 * Drives the survey screen. When the view is created, it loads one full survey using keys from the
 * controller's argument bundle and fills the question and answer lists that the view reads. Saving
 * sends those answers back and closes the screen on success. Both requests use the same wrapper,
 * which has a token-expiry check and fallbacks for errors and for failed authorization. The survey
 * field is shared state: loading sets it, and both saving and the info display depend on it.
 */
package ru.welvador.presentation.screen.survey

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import kotlinx.coroutines.Dispatchers

import ru.welvador.R
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Answer
import ru.welvador.domain.model.FullSurvey
import ru.welvador.domain.model.Question
import ru.welvador.domain.model.info
import ru.welvador.domain.resolution.launchWithAuthorizationAttemptErrorHandler
import ru.welvador.extensions.BadParamsException
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry

class SurveyController(val bundle: Bundle) : BaseController(bundle), SurveyContract.Controller {
    override val view: SurveyContract.View by with(this).instance()
    private val controllerRegistry: ControllerRegistry by instance()
    private val publicPreferences: Preferences by instance(tag = "public")
    private val privatePreferences: Preferences by instance(tag = "private")
    private val welvadorAuth: UseCase<Unit> by instance(tag = "auth")
    /**
     * Stays null until a load returns a survey. While it is null, saveSurveyResult sends nothing
     * and showSurveyInfo falls back to the not-found string.
     */
    private var survey: FullSurvey? = null
    private val getFullSurvey: UseCase<FullSurvey> by instance(tag = "get_full_survey")
    private val saveSurveyAnswers: UseCase<Boolean> by instance(tag = "save_survey_answers")

    /**
     * The load in createView fills this list only while it is empty. The same answers list is
     * later copied into the save request.
     */
    override val questions: MutableList<Question> = ArrayList()
    override val answers: MutableList<Answer> = ArrayList()

    override fun createView(container: ViewGroup): View {
        val layout = view.createView(container)
        view.showLoading()

        // The isNeedAuthorization lambda treats a stored expire time of 0 (nothing stored) or a
        // time already past as expired. The save request repeats this exact check.
        launchWithAuthorizationAttemptErrorHandler(context = Dispatchers.Main,
                resolution = view.uiResolution,
                onError = {
                    view.showNotFoundMessage()
                    view.hideLoading()
                },
                onUnauthorized = {
                    logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences)
                },
                forceAuthorization = { welvadorAuth().await() },
                block = {
                    if (questions.isEmpty()) {
                        // Because of the isEmpty guard, creating the view again reuses data that
                        // is already loaded instead of fetching it again. A key that is missing or
                        // null raises BadParamsException before any request is made.
                        val surveyKey = bundle["survey_key"] as String?
                                ?: throw BadParamsException("survey_key is missing or null!")
                        val surveyTypeKey = bundle["survey_type_key"] as Int?
                                ?: throw BadParamsException("survey_type_key is missing or null!")
                        // The use case gets its parameters in a new Bundle instead of the
                        // controller's own bundle.
                        val additionalParams = Bundle()
                        additionalParams.putString("survey_key", surveyKey)
                        additionalParams.putInt("survey_type_key", surveyTypeKey)
                        survey = getFullSurvey.invoke(additionalParams).await()
                        // Questions are ordered by their number, so numbers 3, 1, 2 become 1, 2,
                        // 3. If the survey has no question list, nothing is added.
                        questions.addAll(survey?.questions?.sortedBy { it.number }.orEmpty())
                        answers.addAll(survey?.answers.orEmpty())
                    }
                    if (questions.isEmpty() || survey == null) {
                        // This is also reached when a survey loads but has no questions.
                        view.showNotFoundMessage()
                    } else {
                        view.surveysLoaded(survey?.name.orEmpty())
                    }
                    view.hideLoading()
                },
                isNeedAuthorization = {
                    val preferences = privatePreferences
                    val expireTime = preferences.getLong("welvador_token_expire_time")
                    expireTime == 0L || System.currentTimeMillis() > expireTime
                })

        return layout
    }

    override fun saveSurveyResult() {
        // Runs only when a survey has been loaded. Here, it is that survey, which supplies the id
        // and type for the request.
        survey?.let {
            view.showLoading()
            // The answers are copied into an ArrayList because putParcelableArrayList takes that
            // type. The screen is popped only when the use case returns true; otherwise it stays
            // open after onSurveySaved reports the result.
            launchWithAuthorizationAttemptErrorHandler(
                    context = Dispatchers.Main,
                    resolution = view.uiResolution,
                    onError = {
                        view.hideLoading()
                    },
                    onUnauthorized = {
                        logOut(controllerRegistry.get("login"), publicPreferences, privatePreferences)
                    },
                    forceAuthorization = { welvadorAuth().await() },
                    block = {
                        val additionalParams = Bundle()
                        additionalParams.putString("survey_key", it.id)
                        additionalParams.putInt("survey_type_key", it.surveyType)
                        additionalParams.putParcelableArrayList("survey_answers_key", ArrayList(answers))
                        val result = saveSurveyAnswers.invoke(additionalParams).await()
                        view.hideLoading()
                        view.onSurveySaved(result)

                        if (result)
                            router.popCurrentController()
                    },
                    isNeedAuthorization = {
                        val preferences = privatePreferences
                        val expireTime = preferences.getLong("welvador_token_expire_time")
                        expireTime == 0L || System.currentTimeMillis() > expireTime
                    })
        }
    }
    override fun showSurveyInfo() {
        // When no survey has loaded, the localized not-found text is used. If there is no activity
        // either, an empty string is used.
        val info = survey?.info ?: activity?.getString(R.string.survey_not_found).orEmpty()
        view.showSurveyInfo(info)
    }
    override fun onNavigationPressed() {
        // Back navigation pops only this controller.
        router.popCurrentController()
    }

}
