/*
 * Kodein factories for the feed screen: a Controller built from optional arguments under the
 * "feed" tag, and a view built from that controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.feed.FeedContract
import ru.welvador.presentation.screen.feed.FeedController
import ru.welvador.presentation.screen.feed.FeedView

val feedControllerModule = Kodein.Module(allowSilentOverride = false) {

    bind<Controller>("feed") with factory { args: Bundle? ->
        FeedController(args ?: Bundle.EMPTY)
    }

    // Resolves AppCompatActivity from the container, so an activity binding must exist when this
    // factory runs.
    bind<FeedContract.View>() with factory { controller: FeedController ->
        FeedView(controller, instance<AppCompatActivity>())
    }

}
