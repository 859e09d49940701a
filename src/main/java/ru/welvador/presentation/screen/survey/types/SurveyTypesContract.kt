/*
 * Defines the survey type screen's contract: the view exposes UI resolution and a loading
 * indicator, and the controller handles type selection and navigation presses.
 */
package ru.welvador.presentation.screen.survey.types

import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface SurveyTypesContract : BaseContract {

    interface View : BaseContract.View<Controller> {

        val uiResolution: UiResolution

        fun showLoading()

        fun hideLoading()

    }

    interface Controller : BaseContract.Controller<View> {

        fun openSurveyList(surveyType: Int)

        fun onNavigationPressed()

    }
}
