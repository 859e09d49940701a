/*
 * Binds the schedule editor screen into Kodein: the controller tagged "schedule_editor", built
 * from an optional Bundle, and its view, built from that controller. The view factory takes the
 * concrete ScheduleEditorController type, not a plain Controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.schedule.editor.ScheduleEditorContract
import ru.welvador.presentation.screen.schedule.editor.ScheduleEditorController
import ru.welvador.presentation.screen.schedule.editor.ScheduleEditorView

/**
 * Module contains implementations for controller with name "schedule_editor"
 */
val scheduleEditorControllerModule = Kodein.Module {
    // Passing null yields Bundle.EMPTY, so the controller always gets a Bundle.
    bind<Controller>("schedule_editor") with factory { params: Bundle? ->
        ScheduleEditorController(params ?: Bundle.EMPTY)
    }
    // The view receives the controller as ScheduleEditorContract.Controller. Its second argument
    // is resolved by type from the container.
    bind<ScheduleEditorContract.View>() with factory { controller: ScheduleEditorController ->
        ScheduleEditorView(controller as ScheduleEditorContract.Controller, instance())
    }
}
