/*
 * Registers the lecturer-schedule screen in Kodein: a Controller factory tagged
 * "add_lecturer_schedule" creates AddLecturerScheduleController, and the View factory builds
 * AddLecturerScheduleView around a controller, so the controller must exist before its view is
 * requested.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.schedule.addlecturer.AddLecturerScheduleContract
import ru.welvador.presentation.screen.schedule.addlecturer.AddLecturerScheduleController
import ru.welvador.presentation.screen.schedule.addlecturer.AddLecturerScheduleView

val addLecturerScheduleControllerModule = Kodein.Module(allowSilentOverride = false) {
    // A null argument becomes Bundle.EMPTY, so the constructor is never handed null.
    bind<Controller>(tag = "add_lecturer_schedule") with factory { args: Bundle? -> AddLecturerScheduleController(args ?: Bundle.EMPTY) }
    // Untagged, so this is the only AddLecturerScheduleContract.View binding this module provides.
    bind<AddLecturerScheduleContract.View>() with factory { controller: AddLecturerScheduleController -> AddLecturerScheduleView(controller) }
}
