/*
 * Binds the add-notification screen into Kodein: a tagged Controller factory taking an optional
 * Bundle, and a View factory that wraps a given controller together with the AppCompatActivity
 * resolved from the container.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.notifications.addnotification.AddNotificationContract
import ru.welvador.presentation.screen.notifications.addnotification.AddNotificationController
import ru.welvador.presentation.screen.notifications.addnotification.AddNotificationView

val addNotificationControllerModule = Kodein.Module(allowSilentOverride = false) {
    // Callers pass a nullable Bundle; null falls back to Bundle.EMPTY, so the controller never
    // receives null.
    bind<Controller>(tag = "add_notification") with factory { bundle: Bundle? ->
        AddNotificationController(bundle ?: Bundle.EMPTY)
    }

    bind<AddNotificationContract.View>() with factory { controller: AddNotificationController ->
        AddNotificationView(controller, instance<AppCompatActivity>())
    }
}
