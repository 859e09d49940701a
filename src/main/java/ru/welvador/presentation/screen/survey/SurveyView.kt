/*
 * Builds the survey screen in code with Anko and keeps it in step with the controller. The screen
 * has a toolbar with an info action, a list of collapsible question sections with sticky headers,
 * a hidden not-found overlay, a loading overlay and a floating save button. The controller
 * supplies the questions and answers, receives the user's actions and also serves as the
 * UiResolver for messages. createView must run before any other method, because the lateinit view
 * fields are only assigned there and every later method changes those views.
 */
package ru.welvador.presentation.screen.survey

import android.os.Build
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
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
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk15.listeners.onClick
import org.zakariya.stickyheaders.SectioningAdapter
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

import ru.welvador.R
import ru.welvador.presentation.decoration.HorizontalDividerDecoration
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.view.Fab

class SurveyView(override val controller: SurveyContract.Controller,
                 private val activity: AppCompatActivity) : SurveyContract.View, HomeContract.WithDrawerLockedView {

    /**
     * The cast throws ClassCastException if the controller does not also implement UiResolver, so
     * the controller passed in must implement both.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)
    /**
     * Assigned inside createView; reading any of these before createView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var saveButton: Fab
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var notFoundText: TextView
    private lateinit var loadingLayout: View
    private lateinit var surveyRecyclerView: RecyclerView

    /**
     * Children are added in order, and later siblings in a RelativeLayout draw on top of earlier
     * ones. So the loading overlay covers the list and the not-found layout, and the save button,
     * added last, stays above everything.
     */
    override fun createView(container: ViewGroup): RelativeLayout = container.context.relativeLayout {
        backgroundResource = R.color.background_dark

        appBarLayout {
            // This id is the anchor that the list container and the loading overlay use with
            // below().
            id = R.id.schedule_app_bar_layout
            backgroundResource = R.color.toolbar_primary_background

            toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.survey_title
                navigationIconResource = R.drawable.ic_arrow_back_white_24dp
                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                // Menu.NONE puts the item in no group, and 1 is its order. SHOW_AS_ACTION_ALWAYS
                // keeps the info icon in the toolbar instead of the overflow menu.
                menu.add(Menu.NONE, R.id.schedule_menu_item_settings, 1, R.string.survey_info).apply {
                    icon = IconicsDrawable(activity, FontAwesome.Icon.faw_info)
                            .color(IconicsColor.colorRes(R.color.white))
                            .padding(IconicsSize.dp(3))
                            .size(IconicsSize.dp(24))
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                // Returning true consumes only the info item's click; any other item returns false
                // so it is not marked as handled.
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.schedule_menu_item_settings -> {
                            controller.showSurveyInfo(); true
                        }
                        else -> false
                    }
                }
                setNavigationOnClickListener { controller.onNavigationPressed() }
            }.lparams(matchParent, dimen(R.dimen.toolbar_height))
        }.lparams(matchParent, wrapContent) {
            alignParentTop()
        }

        verticalLayout {

            surveyRecyclerView = recyclerView {

                // The adapter calls this when a question header is tapped, and it flips the
                // section's collapsed state. For example, if section 2 is collapsed, toCollapsed
                // becomes false, so the section expands and the list scrolls to section 2's header
                // so the newly shown content starts there.
                val questionPressedListener = { section: Int ->
                    with(this@recyclerView) {
                        val adapter = adapter as SectioningAdapter

                        val toCollapsed = !adapter.isSectionCollapsed(section)
                        adapter.setSectionIsCollapsed(section, toCollapsed)

                        if (!toCollapsed) {
                            (layoutManager as StickyHeaderLayoutManager).scrollToPosition(adapter.getAdapterPositionForSectionHeader(section))
                        }
                    }
                }

                // Unlike the tap listener, this applies the collapsed state the adapter passes in
                // rather than toggling. It scrolls to the header only when that state is expanded.
                val onQuestionAnswered = { section: Int, toCollapsed: Boolean ->
                    with(this@recyclerView) {
                        val adapter = adapter as SectioningAdapter
                        adapter.setSectionIsCollapsed(section, toCollapsed)

                        if (!toCollapsed) {
                            (layoutManager as StickyHeaderLayoutManager).scrollToPosition(adapter.getAdapterPositionForSectionHeader(section))
                        }
                    }
                }

                layoutManager = StickyHeaderLayoutManager().apply {
                    setHeaderPositionChangedCallback(object : StickyHeaderLayoutManager.HeaderPositionChangedCallback {
                        override fun onHeaderPositionChanged(sectionIndex: Int, header: View,
                                                             oldPosition: StickyHeaderLayoutManager.HeaderPosition?,
                                                             newPosition: StickyHeaderLayoutManager.HeaderPosition?) {
                            // View elevation and outline shadows exist only from API 21, so older
                            // devices get no shadow change.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                // Only the header that is currently stuck to the top gets a shadow
                                val elevate = newPosition == StickyHeaderLayoutManager.HeaderPosition.STICKY
                                // dip converts dp to pixels, so on a screen with density 2.0 the
                                // stuck header gets 4px of elevation and any other header gets 0.
                                val elevation = dip(if (elevate) 2 else 0)
                                ViewCompat.setElevation(header, elevation.toFloat())

                                if (Build.VERSION.SDK_INT >= 21) {
                                    // The BACKGROUND outline provider makes the shadow follow the
                                    // header's background shape.
                                    header.outlineProvider = ViewOutlineProvider.BACKGROUND
                                }
                            }
                        }
                    })
                }
                // The adapter reads the controller's questions and answers lists and reports taps
                // and answers back through the two callbacks above.
                adapter = SurveyAdapter(controller.questions, controller.answers, questionPressedListener, onQuestionAnswered)
                // Draws a 1dp line in the screen's background colour between items.
                addItemDecoration(HorizontalDividerDecoration.Builder().color(ContextCompat.getColor(context, R.color.background_dark)).size(dip(1)).build())

            }.lparams(matchParent, dip(0)) {
                // A zero height with weight 1 lets the list fill the vertical space left in the
                // column.
                weight = 1f
            }

        }.lparams(matchParent, matchParent) {
            below(R.id.schedule_app_bar_layout)
        }

        // Hidden until showNotFoundMessage makes it visible and fills in its text.
        notFoundLayout = frameLayout {
            visibility = View.GONE

            notFoundText = textView {
                textSizeDimen = R.dimen.text_large
                textColorResource = R.color.text_gray_light
                gravity = Gravity.CENTER
                setAllCaps(true)
                applyMediumFontFamily()
            }.lparams(matchParent, wrapContent) {
                gravity = Gravity.CENTER
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }
        }.lparams(matchParent, matchParent) {
            below(toolbar)
        }

        loadingLayout = frameLayout {
            backgroundResource = R.color.loading_overlay_background
            // Being clickable makes the overlay consume touches, so the list underneath cannot be
            // used while loading is shown.
            isClickable = true
            visibility = View.GONE

            progressBar {
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.CENTER
            }
        }.lparams(matchParent, matchParent) {
            below(R.id.schedule_app_bar_layout)
        }

        saveButton = customView<Fab> {
            imageResource = R.drawable.ic_check_white_24dp

            onClick {
                // Taps are ignored while the loading overlay is visible.
                if (loadingLayout.visibility == View.VISIBLE) return@onClick

                val questionCount = controller.questions.size
                val answerCount = controller.answers.size

                // When the counts differ, the user is asked to confirm first. For example, with 10
                // questions and 7 answers the message reports 7 answered out of 10. Yes calls
                // saveSurveyResult and No just closes the dialog. When the counts match, the
                // result is saved without asking.
                if (questionCount != answerCount) {
                    AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
                        setTitle(R.string.survey_send_results_title)
                        // getQuantityString picks the plural form from answerCount, and
                        // String.format then puts the number into that form.
                        val answersPlurals = this@customView.context.resources.getQuantityString(R.plurals.survey_questions_count, answerCount)
                        val formattedAnswers = String.format(answersPlurals, answerCount)
                        setMessage(String.format(this@customView.context.getString(R.string.survey_send_results_message), formattedAnswers, questionCount))

                        setPositiveButton(android.R.string.yes) { _, _ -> controller.saveSurveyResult() }
                        setNegativeButton(android.R.string.no) { _, _ -> }
                    }.show()

                } else {
                    controller.saveSurveyResult()
                }
            }
        }.lparams(wrapContent, wrapContent) {
            alignParentBottom()
            alignParentRight()

            verticalMargin = dimen(R.dimen.padding_vertical)
            horizontalMargin = dimen(R.dimen.padding_horizontal)
        }
    }

    /**
     * Sets the survey title, refreshes every section from the controller's data, and then
     * collapses the questions that already have answers.
     */
    override fun surveysLoaded(title: String) {
        toolbar.title = title

        with(surveyRecyclerView.adapter as SectioningAdapter) {
            notifyAllSectionsDataSetChanged()

            // Collapse sections whose question already has an answer
            for (section in 0 until numberOfSections) {
                // Section index i is matched to the question whose number is i + 1, so section 0
                // pairs with question 1. A section with no matching question, or with no answer
                // carrying that question's id, keeps its current state.
                val question = controller.questions.firstOrNull { question -> question.number == section + 1 }

                if (question != null &&
                        controller.answers.any { answer -> answer.questionId == question.id }) {
                    setSectionIsCollapsed(section, true)
                }
            }
        }
    }

    /**
     * Also disables the save button, so there is nothing to submit when no survey was found.
     */
    override fun showNotFoundMessage() {
        notFoundLayout.visibility = View.VISIBLE
        notFoundText.setText(R.string.survey_not_found)

        saveButton.isEnabled = false
    }

    /**
     * Both outcomes are reported through the controller's UiResolver and differ only in the
     * message string.
     */
    override fun onSurveySaved(success: Boolean) {
        if (success) {
            val message = activity.getString(R.string.survey_save_success)
            uiResolver.showMessage(message)
        } else {
            val message = activity.getString(R.string.survey_save_error)
            uiResolver.showMessage(message)
        }
    }

    /**
     * Shows the text provided by the controller in a dialog whose only button closes it.
     */
    override fun showSurveyInfo(message: String) {
        AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.survey_info)
            setMessage(message)

            setPositiveButton(android.R.string.yes) { _, _ -> }
        }.show()
    }

    /**
     * Visible overlay blocks touches on the list and makes the save button ignore taps.
     */
    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    /**
     * GONE removes the overlay from layout, so touches reach the list again and the save button
     * accepts taps.
     */
    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }
}
