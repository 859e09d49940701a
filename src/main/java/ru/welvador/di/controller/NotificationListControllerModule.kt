/*
 * Kodein factories for the notification list screen: each call creates a new Controller under the
 * "notification_list" tag, and a view wrapping a given controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.notifications.NotificationsContract
import ru.welvador.presentation.screen.notifications.NotificationsController
import ru.welvador.presentation.screen.notifications.NotificationsView

/**
 * With silent override disallowed, binding these types and tags again without an explicit override
 * fails.
 */
val notificationListControllerModule = Kodein.Module(allowSilentOverride = false) {

    // A null argument becomes Bundle.EMPTY, so the controller never receives null.
    bind<Controller>("notification_list") with factory { args: Bundle? ->
        NotificationsController(args ?: Bundle.EMPTY)
    }

    bind<NotificationsContract.View>() with factory { controller: NotificationsController ->
        NotificationsView(controller, instance<AppCompatActivity>())
    }

}
