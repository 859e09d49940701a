/*
 * Turns taps from the survey type screen into navigation: a chosen type opens the survey list, and
 * the navigation icon is handed to the parent home screen.
 */
package ru.welvador.presentation.screen.survey.types

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.screen.home.HomeContract

class SurveyTypesController(
		bundle: Bundle
) : BaseController(bundle), SurveyTypesContract.Controller {

	override val view: SurveyTypesContract.View by with(this)
			.instance()
	private val controllerRegistry: ControllerRegistry by injector.instance()

	override fun createView(container: ViewGroup): View {
		return view.createView(container)
	}

	override fun openSurveyList(surveyType: Int) {
		val bundle = Bundle()
		// The survey list screen gets the chosen type only through this bundle key.
		bundle.putInt("survey_type_key", surveyType)
		pushControllerWithAnimation(controllerRegistry["survey_list", bundle])
	}

	override fun onNavigationPressed() {
		(parentController as? HomeContract.Controller)?.onNavigationPressed(false)
	}
}
