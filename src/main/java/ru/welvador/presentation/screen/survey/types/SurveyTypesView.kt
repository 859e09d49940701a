/*
 * Builds the survey type screen in code: a toolbar at the top, a list of survey type names below
 * it, and a full-screen loading overlay over both. Item taps and the navigation icon are forwarded
 * to the controller. createView must run before showLoading or hideLoading, because they use the
 * overlay it assigns.
 */
package ru.welvador.presentation.screen.survey.types

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ArrayAdapter
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.listView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.appcompat.v7.setNavigationIconResource
import org.jetbrains.anko.appcompat.v7.setTitleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import ru.welvador.R
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver

class SurveyTypesView(
		override val controller: SurveyTypesContract.Controller
) : SurveyTypesContract.View {

	/**
	 * Throws ClassCastException if the controller passed in does not also implement UiResolver.
	 */
	private val uiResolver = controller as UiResolver
	override val uiResolution = UiResolution(uiResolver)

	private lateinit var toolbar: Toolbar
	private var listView: ListView? = null
	private lateinit var loadingLayout: View

	override fun createView(container: ViewGroup): RelativeLayout {
		return container.context.relativeLayout {
			backgroundResource = R.color.background_dark

			toolbar = toolbar(R.style.AppTheme_Toolbar) {
				// The id is needed so the list container's below rule can reference the toolbar.
				id = R.id.toolbar
				setTitleResource(R.string.surveys_types_title)
				setNavigationIconResource(R.drawable.ic_menu_white_24dp)
				backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
				ViewCompat.setElevation(this, context.dimen(R.dimen.toolbar_elevation)
						.toFloat())

				// The outline provider API exists only from API 21; the background outline makes
				// the elevation shadow follow the toolbar's shape.
				if (Build.VERSION.SDK_INT >= 21) {
					outlineProvider = ViewOutlineProvider.BACKGROUND
				}

				setNavigationOnClickListener {
					controller.onNavigationPressed()
				}

			}.lparams(matchParent, context.dimen(R.dimen.toolbar_height)) {
				alignParentTop()
			}

			verticalLayout {
				listView = listView {
					adapter = ArrayAdapter<String>(context,
							android.R.layout.simple_list_item_1,
							resources.getStringArray(R.array.surveys_types_items))

					// The row position is passed as the survey type, so the order of the
					// surveys_types_items array sets the type numbers; the first row sends 0.
					onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
						controller.openSurveyList(position)
					}

				}.lparams(
						height = matchParent,
						width = matchParent
				)
			}.lparams(width = matchParent, height = matchParent) {
				below(toolbar)
			}

			// Added last, the overlay is drawn above the toolbar and the list.
			loadingLayout = frameLayout {
				backgroundResource = R.color.loading_overlay_background
				// Clickable so the visible overlay consumes touches instead of letting them reach
				// the list.
				isClickable = true
				visibility = View.GONE

				progressBar().lparams {
					gravity = Gravity.CENTER
				}

			}.lparams(width = matchParent, height = matchParent)
		}
	}

	override fun showLoading() {
		loadingLayout.visibility = View.VISIBLE
	}

	override fun hideLoading() {
		loadingLayout.visibility = View.GONE
	}
}
