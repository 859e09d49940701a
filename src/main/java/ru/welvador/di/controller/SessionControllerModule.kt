/*
 * Kodein bindings for the session screen, mirroring the schedule settings module but with a view
 * that needs only the controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.session.SessionContract
import ru.welvador.presentation.screen.session.SessionController
import ru.welvador.presentation.screen.session.SessionView

val sessionControllerModule = Kodein.Module(allowSilentOverride = false) {

    // Callers fetch this factory by the "session" tag and may pass null, which is replaced with
    // Bundle.EMPTY.
    bind<Controller>("session") with factory { params: Bundle? ->
        SessionController(params ?: Bundle.EMPTY)
    }

    // The factory argument must be a SessionController, not just any Controller.
    bind<SessionContract.View>() with factory { controller: SessionController ->
        SessionView(controller)
    }
}
