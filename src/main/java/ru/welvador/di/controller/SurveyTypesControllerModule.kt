/*
 * Supplies Kodein factories for the survey types screen: one builds its Conductor controller, and
 * another builds the view around that controller.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import ru.welvador.presentation.screen.survey.types.SurveyTypesContract
import ru.welvador.presentation.screen.survey.types.SurveyTypesController
import ru.welvador.presentation.screen.survey.types.SurveyTypesView

val surveyTypesControllerModule = Kodein.Module(allowSilentOverride = false) {

    // Callers resolve this by the survey_types tag; a null Bundle becomes Bundle.EMPTY, so the
    // controller always gets arguments.
    bind<Controller>(tag = "survey_types") with factory { params: Bundle? -> SurveyTypesController(params ?: Bundle.EMPTY) }

    bind<SurveyTypesContract.View>() with factory { controller: SurveyTypesController -> SurveyTypesView(controller) }
}
