/*
 * Binds the add-student-schedule screen into Kodein: a tagged Controller factory built from an
 * optional Bundle, and a View factory that needs only the controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.schedule.addstudent.AddStudentScheduleContract
import ru.welvador.presentation.screen.schedule.addstudent.AddStudentScheduleController
import ru.welvador.presentation.screen.schedule.addstudent.AddStudentScheduleView

/**
 * With allowSilentOverride = false, binding the same type and tag again without an explicit
 * override fails rather than replacing this one.
 */
val addStudentScheduleControllerModule = Kodein.Module(allowSilentOverride = false) {
    bind<Controller>(tag = "add_student_schedule") with factory { bundle: Bundle? ->
        AddStudentScheduleController(bundle ?: Bundle.EMPTY)
    }

    bind<AddStudentScheduleContract.View>() with factory { controller: AddStudentScheduleController ->
        AddStudentScheduleView(controller)
    }
}
