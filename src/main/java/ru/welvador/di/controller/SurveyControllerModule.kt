/*
 * Kodein module for the survey screen that binds a Controller factory under the tag "survey" and a
 * SurveyContract.View factory that builds a SurveyView around a given SurveyController.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.survey.SurveyContract
import ru.welvador.presentation.screen.survey.SurveyController
import ru.welvador.presentation.screen.survey.SurveyView

val surveyControllerModule = Kodein.Module {
    // A null Bundle falls back to Bundle.EMPTY, so SurveyController never receives null arguments.
    bind<Controller>("survey") with factory { intentArguments: Bundle? ->
        SurveyController(intentArguments?: Bundle.EMPTY)
    }

    bind<SurveyContract.View>() with factory { controller: SurveyController ->
        SurveyView(controller, instance())
    }
}
