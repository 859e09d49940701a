/*
 * Binds the splash view and controller types to each other through BaseContract.
 */
package ru.welvador.presentation.screen.splash

import ru.welvador.presentation.common.BaseContract

interface SplashContract : BaseContract {
    interface View : BaseContract.View<Controller>
    interface Controller : BaseContract.Controller<View>
}
