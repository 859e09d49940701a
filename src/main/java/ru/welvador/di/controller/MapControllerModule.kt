/*
 * Kodein bindings for the map screen: a Controller found by the "map" tag, and its
 * MapContract.View built from that controller plus the container's activity.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.map.MapContract
import ru.welvador.presentation.screen.map.MapController
import ru.welvador.presentation.screen.map.MapView

val mapControllerModule = Kodein.Module(allowSilentOverride = false) {
    // A null argument becomes Bundle.EMPTY, so MapController always gets a non-null Bundle.
    bind<Controller>(tag = "map") with factory { bundle: Bundle? ->
        MapController(bundle ?: Bundle.EMPTY)
    }

    // The activity is looked up each time this factory runs, so it needs an AppCompatActivity
    // binding in the same container.
    bind<MapContract.View>() with factory { controller: MapController ->
        MapView(controller, instance<AppCompatActivity>())
    }
}
