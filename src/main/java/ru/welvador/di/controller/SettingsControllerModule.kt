/*
 * Registers Kodein factories for the settings screen: the Conductor controller under tag
 * "settings" and its contract view, each built anew per lookup from the argument passed in.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.settings.SettingsContract
import ru.welvador.presentation.screen.settings.SettingsController
import ru.welvador.presentation.screen.settings.SettingsView

val settingsControllerModule = Kodein.Module(allowSilentOverride = false) {
    // A null argument falls back to the shared empty Bundle.
    bind<Controller>("settings") with factory { bundle: Bundle? -> SettingsController(bundle ?: Bundle.EMPTY) }
    // The activity is resolved from the container each time this factory runs.
    bind<SettingsContract.View>() with factory { controller: SettingsController -> SettingsView(controller, instance<AppCompatActivity>()) }
}
