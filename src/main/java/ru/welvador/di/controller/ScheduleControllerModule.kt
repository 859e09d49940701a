/*
 * Binds the schedule screen into Kodein: the controller tagged "schedule", built from an optional
 * Bundle, and its view, built from that controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.schedule.ScheduleContract
import ru.welvador.presentation.screen.schedule.ScheduleController
import ru.welvador.presentation.screen.schedule.ScheduleView

/**
 * Module contains implementations for controller with name "schedule"
 */
val scheduleControllerModule = Kodein.Module {
    // A null Bundle becomes Bundle.EMPTY, so the controller never receives null.
    bind<Controller>("schedule") with factory { params: Bundle? ->
        ScheduleController(params ?: Bundle.EMPTY)
    }
    // The view's second argument is resolved by type from the container.
    bind<ScheduleContract.View>() with factory { controller: ScheduleController ->
        ScheduleView(controller as ScheduleContract.Controller, instance())
    }
}
