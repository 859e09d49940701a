/*
 * Kodein bindings for the survey list screen. A Controller factory is tagged "survey_list" and
 * takes nullable intent arguments. A SurveyListContract.View factory takes the
 * SurveyListController and builds a SurveyListView.
 */
package ru.welvador.di.controller

import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.factory
import com.github.salomonbrys.kodein.instance
import ru.welvador.presentation.screen.survey.list.SurveyListContract
import ru.welvador.presentation.screen.survey.list.SurveyListController
import ru.welvador.presentation.screen.survey.list.SurveyListView

val surveyListControllerModule = Kodein.Module {
    // The tag keeps this binding apart from other Controller bindings, such as "survey", under the
    // same type.
    bind<Controller>("survey_list") with factory { intentArguments: Bundle? ->
        SurveyListController(intentArguments ?: Bundle.EMPTY)
    }

    // The second constructor argument comes from instance(), which resolves it by type from the
    // container when the factory runs.
    bind<SurveyListContract.View>() with factory { controller: SurveyListController ->
        SurveyListView(controller, instance())
    }
}
