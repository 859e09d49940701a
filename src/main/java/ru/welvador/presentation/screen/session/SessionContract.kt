/*
 * Pairs the session screen's controller and view. The controller supplies the term list and
 * handles navigation. The view exposes its UI resolution and takes the loaded title, the
 * current-term selection and a not-found message it can show or hide.
 */
package ru.welvador.presentation.screen.session

import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.viewmodel.SessionTerm

interface SessionContract : BaseContract {

    interface Controller : BaseContract.Controller<View> {
        fun onNavigationPressed()

        val sessionTerms: List<SessionTerm>
    }

    interface View : BaseContract.View<Controller> {

        val uiResolution: UiResolution

        fun sessionLoaded(
            title: String
        )

        fun selectCurrentTerm(currentTerm: Int)

        fun showNotFoundMessage(isLecturer: Boolean)

        fun hideNotFoundMessage()

    }
}
