/*
 * Builds a survey list screen in code with Anko, stacking a toolbar, a sectioned list of surveys,
 * a hidden "not found" message and a hidden loading overlay inside one RelativeLayout. The
 * controller supplies preferences, the survey list and the navigation and open actions, and calls
 * back into this view to set the title, refresh the list and show or hide the overlays. createView
 * must run before any other view method, because it assigns the lateinit views those methods use.
 * Tapping a survey opens it only if it is available; otherwise a dialog shows its dates,
 * completion and status. The adapter's second callback always shows that dialog.
 */
package ru.welvador.presentation.screen.survey.list

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.*
import org.jetbrains.anko.recyclerview.v7.*
import org.zakariya.stickyheaders.SectioningAdapter

import ru.welvador.R
import ru.welvador.domain.model.Survey
import ru.welvador.presentation.decoration.HorizontalDividerDecoration
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver

class SurveyListView(
        override val controller: SurveyListContract.Controller,
        private val activity: AppCompatActivity
) : SurveyListContract.View {

    /**
     * The controller must also implement UiResolver; if it does not, this cast throws
     * ClassCastException when the view is constructed.
     */
    private val uiResolver: UiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var notFoundText: TextView
    private lateinit var loadingLayout: View

    /**
     * Produces day.month.year text such as 05.03.2021 in the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    override fun createView(container: ViewGroup): RelativeLayout = container.context.relativeLayout {
        backgroundResource = R.color.background_dark
        // If the preference is missing it counts as a student, so the toolbar gets a back arrow;
        // other users get a menu icon.
        val isStudentUser = controller.publicPreferences.getBoolean("is_student_key", true)

        toolbar = toolbar(R.style.AppTheme_Toolbar) {
            id = R.id.toolbar
            titleResource = R.string.surveys_list_title
            navigationIconResource = if (isStudentUser) {
                R.drawable.ic_arrow_back_white_24dp
            } else {
                R.drawable.ic_menu_white_24dp
            }
            backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
            // ViewCompat sets the elevation so the call works on every API level, and on Lollipop
            // and later the BACKGROUND outline provider makes the shadow follow the toolbar's
            // background.
            ViewCompat.setElevation(this, dimen(R.dimen.toolbar_elevation).toFloat())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = ViewOutlineProvider.BACKGROUND
            }
            setNavigationOnClickListener { controller.onNavigationPressed() }
        }.lparams(matchParent, dimen(R.dimen.toolbar_height)) {
            alignParentTop()
        }

        verticalLayout {
            recyclerView = recyclerView {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // The adapter gets the controller's list itself. Both callbacks take (typeIndex,
                // surveyIndex) and look up the survey again in controller.surveyTypeList when the
                // click happens, so the indexes must match what the list holds at that moment.
                adapter = SurveyAdapter(
                        controller.surveyTypeList,
                        { typeIndex, surveyIndex ->
                            val survey = controller.surveyTypeList[typeIndex].items[surveyIndex]
                            if (survey.isAvailable) {
                                controller.openSurvey(survey)
                            } else {
                                showSurveyInfo(survey)
                            }
                        },
                        { typeIndex, surveyIndex ->
                            val survey = controller.surveyTypeList[typeIndex].items[surveyIndex]
                            showSurveyInfo(survey)
                        })
                addItemDecoration(HorizontalDividerDecoration.Builder()
                        .color(ContextCompat.getColor(context, R.color.background_dark))
                        .size(dip(1))
                        .showLastDivider()
                        .build())
            }.lparams(matchParent, matchParent)
        }.lparams(matchParent, matchParent) {
            // This rule finds the toolbar through the id given to it above. Without that id the
            // list would not sit below the toolbar.
            below(toolbar)
        }

        // This is added after the list, so when visible it is drawn over it.
        notFoundLayout = frameLayout {
            visibility = View.GONE
            notFoundText = textView {
                textSizeDimen = R.dimen.text_large
                textColorResource = R.color.text_gray_light
                gravity = Gravity.CENTER
                isAllCaps = true
                applyMediumFontFamily()
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.CENTER
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }
        }.lparams(matchParent, matchParent) {
            below(toolbar)
        }

        // This is added last, so it covers everything. isClickable lets it take touches, so the
        // list underneath cannot be tapped while loading.
        loadingLayout = relativeLayout {
            backgroundResource = R.color.loading_overlay_background
            isClickable = true
            verticalPadding = dip(5)
            visibility = View.GONE

            progressBar {
                id = R.id.survey_progress_bar
                bottomPadding = dip(5)
            }.lparams(matchParent, wrapContent) {
                // RelativeLayout.LayoutParams has no gravity, so this centers the overlay's content
                gravity = Gravity.CENTER
            }

            textView {
                textResource = R.string.surveys_list_loading
                textSizeDimen = R.dimen.text_large
                textColorResource = R.color.text_gray_light
                gravity = Gravity.CENTER
                isAllCaps = true
                applyMediumFontFamily()
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.CENTER
                horizontalMargin = dip(10)
                below(R.id.survey_progress_bar)
            }
        }.lparams(matchParent, matchParent)
    }

    /**
     * surveyType is used directly as an array index, so a value outside the array's range throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun setTitle(surveyType: Int) {
        val titles = activity.resources.getStringArray(R.array.surveys_list_titles)
        toolbar.title = titles[surveyType]
    }

    /**
     * The adapter must be a SectioningAdapter, or the cast throws. Every section is rebound from
     * the shared list.
     */
    override fun surveysLoaded() {
        (recyclerView.adapter as SectioningAdapter).notifyAllSectionsDataSetChanged()
    }

    /**
     * No method here hides this message again; it stays visible until the view is recreated.
     */
    override fun showNotFoundMessage() {
        notFoundLayout.visibility = View.VISIBLE
        notFoundText.textResource = R.string.surveys_list_not_found
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    /**
     * Each of the four lines fills a format string from resources. For example, a passed but
     * inactive survey shows the "passed" and "not active" strings. The lines are joined with blank
     * lines between them.
     */
    private fun showSurveyInfo(survey: Survey) {
        val startDateText = String.format(activity.getString(R.string.surveys_list_start), dateFormat.format(Date(survey.startDate)))
        val endDateText = String.format(activity.getString(R.string.surveys_list_end), dateFormat.format(Date(survey.endDate)))
        val completionText = activity.getString(if (survey.isPassed) {
            R.string.surveys_list_passed
        } else {
            R.string.surveys_list_not_passed
        }).let { String.format(activity.getString(R.string.surveys_list_completion), it) }
        val statusText = activity.getString(if (survey.isAvailable) {
            R.string.surveys_list_active
        } else {
            R.string.surveys_list_not_active
        }).let { String.format(activity.getString(R.string.surveys_list_status), it) }

        AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.surveys_list_survey_status)
            setMessage("$startDateText\n\n$endDateText\n\n$completionText\n\n$statusText")
            // The listener is empty, so the button only dismisses the dialog.
            setPositiveButton(android.R.string.yes, { _, _ -> })
            show()
        }
    }
}
