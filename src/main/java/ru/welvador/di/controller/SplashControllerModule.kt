/*
 * Registers Kodein factories for the splash screen, a controller tagged "splash" and its view,
 * with silent overrides disallowed.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.splash.SplashContract
import ru.welvador.presentation.screen.splash.SplashController
import ru.welvador.presentation.screen.splash.SplashView

val splashControllerModule = Kodein.Module(allowSilentOverride = false) {
    // A null argument is replaced by a new empty Bundle, so each controller gets its own instance.
    bind<Controller>("splash") with factory { bundle: Bundle? -> SplashController(bundle ?: Bundle()) }
    bind<SplashContract.View>() with factory { controller: SplashController -> SplashView(controller) }
}
