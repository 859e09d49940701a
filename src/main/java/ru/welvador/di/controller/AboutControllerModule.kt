/*
 * Registers the about screen in Kodein: a Controller factory under the "about" tag builds
 * AboutController from an optional Bundle, and the View factory wraps an existing AboutController
 * in AboutView.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.about.AboutContract
import ru.welvador.presentation.screen.about.AboutController
import ru.welvador.presentation.screen.about.AboutView

val aboutControllerModule = Kodein.Module(allowSilentOverride = false) {
    // A null argument becomes Bundle.EMPTY, so the controller always receives a non-null bundle.
    bind<Controller>(tag = "about") with factory { args: Bundle? -> AboutController(args ?: Bundle.EMPTY) }
    bind<AboutContract.View>() with factory { controller: AboutController -> AboutView(controller) }
}
