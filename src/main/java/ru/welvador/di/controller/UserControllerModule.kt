/*
 * Kodein factories for the user screen: one builds its Conductor controller, and another builds a
 * view from that controller plus the activity.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.user.UserContract
import ru.welvador.presentation.screen.user.UserController
import ru.welvador.presentation.screen.user.UserView

val userControllerModule = Kodein.Module(allowSilentOverride = false) {

    // Callers resolve this by the user tag; a missing Bundle is swapped for Bundle.EMPTY.
    bind<Controller>(tag = "user") with factory { params: Bundle? -> UserController(params ?: Bundle.EMPTY) }

    // Each call fetches AppCompatActivity from the container, so that binding must be present
    // wherever this factory is used.
    bind<UserContract.View>() with factory { controller: UserController ->
        UserView(
            controller,
            instance<AppCompatActivity>()
        )
    }
}
