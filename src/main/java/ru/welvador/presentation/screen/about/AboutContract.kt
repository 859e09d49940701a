/*
 * Pairs the about screen's View and Controller. The controller supplies the role, author name and
 * unit for the question dialog, and handles its buttons, back navigation and external links.
 */
package ru.welvador.presentation.screen.about

import ru.welvador.presentation.common.BaseContract

interface AboutContract : BaseContract {

    interface View : BaseContract.View<Controller> {

        fun showAskQuestionDialog(isStudent: Boolean, name: String, unitName: String)

        fun hideAskQuestionDialog()

    }

    interface Controller : BaseContract.Controller<View> {

        fun onAskQuestionPressed()

        fun onAskQuestionPositivePressed(subject: String, message: String)

        fun onAskQuestionNegativePressed()

        fun openPlayStorePage()

        fun openWelvador()

        fun openConfidencePolicy()

        fun onNavigationPressed()

    }

}
