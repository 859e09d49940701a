/*
 * Registers the login screen in Kodein: a "login"-tagged factory builds LoginController from an
 * optional Bundle, and a view factory wraps a given controller in LoginView.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.login.LoginContract
import ru.welvador.presentation.screen.login.LoginController
import ru.welvador.presentation.screen.login.LoginView

val loginControllerModule = Kodein.Module {
    // A null Bundle is replaced by Bundle.EMPTY.
    bind<Controller>(tag = "login") with factory { args: Bundle? ->
        LoginController(args ?: Bundle.EMPTY)
    }
    bind<LoginContract.View>() with factory { controller: LoginController ->
        LoginView(controller)
    }
}
