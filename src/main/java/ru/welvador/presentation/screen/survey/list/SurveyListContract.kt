/*
 * Declares the two sides of the survey list screen: the Controller holds the survey sections and
 * handles opening a survey and navigation, while the View shows loading, an empty-result message,
 * the loaded list and the title.
 */
package ru.welvador.presentation.screen.survey.list

import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Survey
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.viewmodel.SurveyType

interface SurveyListContract : BaseContract {

    interface Controller : BaseContract.Controller<View> {
        val surveyTypeList: List<SurveyType>
        val publicPreferences: Preferences

        fun openSurvey(survey: Survey)
        fun onNavigationPressed()
    }

    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        fun showLoading()
        fun hideLoading()

        fun showNotFoundMessage()

        fun surveysLoaded()
        fun setTitle(surveyType: Int)
    }
}
