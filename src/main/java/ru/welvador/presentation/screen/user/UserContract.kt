/*
 * Pairs a controller that handles navigation presses with a view that shows the user's name,
 * email, role object and student contracts.
 */
package ru.welvador.presentation.screen.user

import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.StudentContract
import ru.welvador.presentation.common.BaseContract

interface UserContract : BaseContract {

    interface Controller : BaseContract.Controller<View> {

        fun onNavigationPressed()

    }

    interface View : BaseContract.View<Controller> {

        /**
         * Overloaded by role type, so a bare null argument is ambiguous.
         */
        fun userLoaded(simpleName: String, email: String, instructor: Instructor?)

        fun userLoaded(simpleName: String, email: String, student: Student?)

        fun contractsLoaded(contracts: List<StudentContract>)

    }

}
