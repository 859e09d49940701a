/*
 * Pairs a login view and a controller. The view shows or hides loading, clears the password and
 * exposes a UiResolution, and the controller receives the login and password when send is pressed.
 */
package ru.welvador.presentation.screen.login

import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface LoginContract : BaseContract {
    interface View : BaseContract.View<Controller> {
        fun showLoading()
        fun hideLoading()
        fun clearPassword()
        val uiResolution: UiResolution
    }

    interface Controller : BaseContract.Controller<View> {
        fun onSendPressed(login: String, password: String)
    }
}
