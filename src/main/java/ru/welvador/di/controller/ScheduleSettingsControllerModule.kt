/*
 * Kodein bindings for the schedule settings screen: a Controller factory tagged
 * "schedule_settings" builds the controller from an optional Bundle, and a View factory pairs a
 * given controller with the container's AppCompatActivity.
 */
package ru.welvador.di.controller

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.schedule.settings.ScheduleSettingsContract
import ru.welvador.presentation.screen.schedule.settings.ScheduleSettingsController
import ru.welvador.presentation.screen.schedule.settings.ScheduleSettingsView

val scheduleSettingsControllerModule = Kodein.Module(allowSilentOverride = false) {

    // A null Bundle becomes Bundle.EMPTY, so the controller never receives null.
    bind<Controller>("schedule_settings") with factory { params: Bundle? ->
        ScheduleSettingsController(params ?: Bundle.EMPTY)
    }

    // Resolving the view fails unless the enclosing container binds an AppCompatActivity instance.
    bind<ScheduleSettingsContract.View>() with factory { controller: ScheduleSettingsController ->
        ScheduleSettingsView(controller, instance<AppCompatActivity>())
    }
}
