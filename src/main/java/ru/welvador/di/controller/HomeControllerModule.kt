/*
 * Registers the home screen in Kodein: a "home"-tagged factory builds HomeController from an
 * optional Bundle, and a view factory builds HomeView for a given controller from the bound
 * activity, menu view model and "private" Preferences.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.domain.common.Preferences
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.screen.home.HomeController
import ru.welvador.presentation.screen.home.HomeView
import ru.welvador.presentation.viewmodel.HomeMenuViewModel

val homeControllerModule = Kodein.Module {
    // Created once when the module is applied, so every HomeView resolved from this container
    // shares this view model.
    val homeMenuViewModel = HomeMenuViewModel()
    bind<HomeMenuViewModel>() with instance(homeMenuViewModel)

    // Null args become Bundle.EMPTY.
    bind<Controller>(tag = "home") with factory { args: Bundle? ->
        HomeController(args ?: Bundle.EMPTY)
    }
    bind<HomeContract.View>() with factory { controller: HomeController ->
        HomeView(
            controller, instance<AppCompatActivity>(), instance<HomeMenuViewModel>(),
            instance<Preferences>(tag = "private")
        )
    }
}
