/*
 * Defines the survey screen's MVP contract: the view shows loading, info, not-found and save
 * results, and the controller holds the questions and the answers that the view edits.
 */
package ru.welvador.presentation.screen.survey

import ru.welvador.domain.model.Answer
import ru.welvador.domain.model.Question
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface SurveyContract : BaseContract {
    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        fun showSurveyInfo(message: String)

        fun hideLoading()

        fun showLoading()

        fun showNotFoundMessage()

        /**
         * Called with the survey title once the surveys have loaded.
         */
        fun surveysLoaded(title: String)

        /**
         * Reports whether saveSurveyResult succeeded.
         */
        fun onSurveySaved(success: Boolean)
    }

    interface Controller : BaseContract.Controller<View> {
        /**
         * questions is read-only; answers is edited in place by the view's adapter.
         */
        val questions: List<Question>
        val answers: MutableList<Answer>
        fun onNavigationPressed()
        fun saveSurveyResult()
        fun showSurveyInfo()
    }
}
