/*
 * Builds the screen where a student picks a faculty, a course and a group from three stacked
 * spinners, then taps an add button, with a loading overlay on top, using the Anko layout DSL.
 * createView must run before anything else, because it assigns the lateinit views and the pixel
 * sizes that the update callbacks, the loading toggles and spinnerItemProvider read. The
 * controller owns the lists. Each *ListUpdated callback rebuilds its spinner from the controller's
 * data, with a prompt row at position 0. It reports each choice back as a zero-based index into
 * the controller's list, or -1 when the prompt row is chosen.
 */
package ru.welvador.presentation.screen.schedule.addstudent

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.sdk15.listeners.onItemSelectedListener
import org.jetbrains.anko.support.v4.space

import ru.welvador.R
import ru.welvador.presentation.adapter.SimpleHintAdapter
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract

class AddStudentScheduleView(override val controller: AddStudentScheduleContract.Controller) :
    AddStudentScheduleContract.View, HomeContract.WithDrawerLockedView {

    /**
     * The controller passed in must also implement UiResolver; otherwise this cast throws
     * ClassCastException as soon as the view is constructed.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution = UiResolution(uiResolver)
    /**
     * These sizes stay 0 until createView converts them to pixels; spinnerHeight is read each time
     * spinnerItemProvider builds a row.
     */
    private var spinnerContainerHeight = 0
    internal var spinnerHeight = 0
    private var dividerHeight = 0
    private lateinit var toolbar: Toolbar
    internal lateinit var facultySpinner: AppCompatSpinner
    internal lateinit var courseSpinner: AppCompatSpinner
    internal lateinit var groupSpinner: AppCompatSpinner
    private lateinit var addButton: Button
    private lateinit var loadingLayout: FrameLayout

    /**
     * Children are added in order: toolbar, the spinner column, then the loading overlay. Because
     * the overlay comes last in the RelativeLayout it draws over the column, and it starts visible
     * until hideLoading is called.
     */
    override fun createView(container: ViewGroup): RelativeLayout {
        return container.context.relativeLayout {
            backgroundResource = R.color.background_dark
            clipChildren = false
            // dip turns dp into pixels for the screen density, so at density 2.0 the 60dp
            // container becomes 120px.
            spinnerContainerHeight = dip(60)
            spinnerHeight = dip(50)
            dividerHeight = dip(1)

            toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.add_schedule_title
                navigationIconResource = R.drawable.ic_arrow_back_white_24dp
                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
                ViewCompat.setElevation(this, dimen(R.dimen.toolbar_elevation).toFloat())
                // View outlines exist only from API 21; a BACKGROUND outline lets the elevation
                // shadow follow the toolbar's background bounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }
                setNavigationOnClickListener { controller.onNavigationPressed() }
            }.lparams(matchParent, dimen(R.dimen.toolbar_height)) {
                alignParentTop()
            }

            verticalLayout {
                frameLayout {
                    backgroundResource = R.color.background
                    facultySpinner = customView<AppCompatSpinner> {
                        prompt = context.getString(R.string.add_schedule_faculty_prompt)
                    }.lparams(width = matchParent, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    // Match the drop-down width to the container once it has been measured
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // A global layout pass can come before the container has a size, so
                            // the listener waits for non-zero dimensions. It then removes itself,
                            // so the drop-down width is set once and later layout changes do not
                            // update it.
                            if (measuredWidth > 0 && measuredHeight > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                facultySpinner.dropDownWidth = width
                            }
                        }
                    })
                }.lparams(width = matchParent, height = spinnerContainerHeight)

                // Space draws nothing, so this 1dp gap shows the parent's dark background as a
                // divider between the spinner rows.
                space { }.lparams(matchParent, dividerHeight)

                frameLayout {
                    backgroundResource = R.color.background
                    courseSpinner = customView<AppCompatSpinner> {
                        prompt = context.getString(R.string.add_schedule_course_prompt)
                    }.lparams(width = matchParent, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    // Same one-time drop-down sizing as the faculty container.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (measuredWidth > 0 && measuredHeight > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                courseSpinner.dropDownWidth = width
                            }
                        }
                    })
                }.lparams(width = matchParent, height = spinnerContainerHeight)

                space { }.lparams(matchParent, dividerHeight)

                frameLayout {
                    backgroundResource = R.color.background
                    groupSpinner = customView<AppCompatSpinner> {
                        prompt = context.getString(R.string.add_schedule_group_prompt)
                    }.lparams(width = matchParent, height = wrapContent) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    // Same one-time drop-down sizing as the faculty container.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (measuredWidth > 0 && measuredHeight > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                groupSpinner.dropDownWidth = width
                            }
                        }
                    })
                }.lparams(width = matchParent, height = spinnerContainerHeight)

                space { }.lparams(matchParent, dip(12))

                // The button is created inside a ContextThemeWrapper with the accent style, and
                // theme = 0 keeps Anko from applying a theme of its own. It starts disabled and
                // not clickable, and stays that way until setAddButtonEnabled(true).
                addButton = ankoView({
                    AppCompatButton(ContextThemeWrapper(it, R.style.AppTheme_Button_Accent), null, R.attr.accentButtonStyle)
                }, theme = 0) {
                    textResource = R.string.add_schedule_add
                    isEnabled = false
                    isClickable = false
                    setOnClickListener {
                        controller.onAddPressed()
                    }
                }.lparams(width = matchParent, height = dip(60))
            }.lparams(width = matchParent, height = wrapContent) {
                below(toolbar)
            }

            // isClickable = true makes the overlay take every touch, so the spinners and the
            // button underneath cannot be used while it is shown. Laying it out below the toolbar
            // keeps the back navigation reachable.
            loadingLayout = frameLayout {
                backgroundResource = R.color.loading_overlay_background
                isClickable = true

                progressBar {
                }.lparams {
                    gravity = Gravity.CENTER
                }
            }.lparams(width = matchParent, height = matchParent) {
                below(toolbar)
            }
        }
    }

    /**
     * The prompt always sits at spinner position 0, so controller item i appears at position i +
     * 1. With three faculties the adapter holds four items; choosing position 2 sends 1, and
     * position 0 sends -1.
     */
    private val hintPosition = 0

    /**
     * Called by the controller after facultyList changes; it reads controller.facultyList directly
     * rather than taking the list as an argument.
     */
    override fun facultyListUpdated() {
        if (controller.facultyList.isNotEmpty()) {
            // The prompt string is put in front of the faculty names, which moves every name one
            // position down and gives the offset undone in the listener.
            val items = listOf(facultySpinner.context.getString(R.string.add_schedule_faculty_prompt)) + controller.facultyList.map { it.name }
            val itemViewProvider = spinnerItemProvider(facultySpinner.context)
            val itemHintViewProvider = spinnerItemProvider(facultySpinner.context, true)

            // SimpleHintAdapter gets one row builder for normal items and one for the prompt,
            // which draws gray text. Both ignore the first two callback arguments and fill the
            // width.
            facultySpinner.adapter = SimpleHintAdapter(
                items,
                hintPosition,
                { _, _, data -> itemViewProvider(matchParent, data) },
                { _, _, data -> itemHintViewProvider(matchParent, data) }
            )
            // A new listener is set on every update, so selections always map against the latest
            // list.
            facultySpinner.onItemSelectedListener {
                onItemSelected { _, _, position, _ ->
                    controller.onFacultySelected(if (position == hintPosition) -1 else position - 1)
                }
            }
        } else {
            // With an empty list the adapter and listener are cleared, so old entries disappear
            // and no stale index reaches the controller.
            facultySpinner.adapter = null
            facultySpinner.onItemSelectedListener = null
        }
    }

    override fun courseListUpdated() {
        if (controller.courseList.isNotEmpty()) {
            // Each course value is shown as the decimal text of its toInt() result, after the same
            // prompt row.
            val items = listOf(courseSpinner.context.getString(R.string.add_schedule_course_prompt)) + controller.courseList.map { "${it.toInt()}" }
            val itemViewProvider = spinnerItemProvider(courseSpinner.context)
            val itemHintViewProvider = spinnerItemProvider(courseSpinner.context, true)

            courseSpinner.adapter = SimpleHintAdapter(
                items,
                hintPosition,
                { _, _, data -> itemViewProvider(matchParent, data) },
                { _, _, data -> itemHintViewProvider(matchParent, data) }
            )
            // Course positions are mapped back with the same offset and the same -1 used for
            // faculties.
            courseSpinner.onItemSelectedListener {
                onItemSelected { _, _, position, _ ->
                    controller.onCourseSelected(if (position == hintPosition) -1 else position - 1)
                }
            }
        } else {
            courseSpinner.adapter = null
            courseSpinner.onItemSelectedListener = null
        }
    }

    override fun groupListUpdated() {
        if (controller.groupList.isNotEmpty()) {
            // Each group is labelled as its number followed by its study form in parentheses.
            val items = listOf(groupSpinner.context.getString(R.string.add_schedule_group_prompt)) + controller.groupList.map { "${it.number} (${it.studyForm})" }
            val itemViewProvider = spinnerItemProvider(groupSpinner.context)
            val itemHintViewProvider = spinnerItemProvider(groupSpinner.context, true)

            groupSpinner.adapter = SimpleHintAdapter(
                items,
                hintPosition,
                { _, _, data -> itemViewProvider(matchParent, data) },
                { _, _, data -> itemHintViewProvider(matchParent, data) }
            )
            // Group positions are mapped back with the same offset and the same -1 used for
            // faculties.
            groupSpinner.onItemSelectedListener {
                onItemSelected { _, _, position, _ ->
                    controller.onGroupSelected(if (position == hintPosition) -1 else position - 1)
                }
            }
        } else {
            groupSpinner.adapter = null
            groupSpinner.onItemSelectedListener = null
        }
    }

    /**
     * Only works after createView, since loadingLayout is lateinit and otherwise throws.
     */
    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // GONE takes the overlay out of layout entirely, so it neither draws nor blocks touches.
        loadingLayout.visibility = View.GONE
    }

    /**
     * Both flags change together, matching their false/false state set in createView; isEnabled
     * alone would leave the click flag out of step.
     */
    override fun setAddButtonEnabled(isEnabled: Boolean) {
        addButton.isEnabled = isEnabled
        addButton.isClickable = isEnabled
    }

    /**
     * Returns a builder rather than a view; every call makes a new FrameLayout row, spinnerHeight
     * tall at the width it is given. It uses AbsListView.LayoutParams because the rows go into the
     * spinner's adapter-backed list.
     */
    private fun spinnerItemProvider(context: Context, isHint: Boolean = false): (Int, String) -> FrameLayout =
        { itemWidth, data ->
            context.frameLayout {
                layoutParams = AbsListView.LayoutParams(itemWidth, spinnerHeight)
                textView {
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    this.text = data
                    textSizeDimen = R.dimen.text_large
                    gravity = Gravity.CENTER_VERTICAL
                    // Only the prompt row uses gray text; real items use the onSecondary colour.
                    textColor = ContextCompat.getColor(context, if (isHint) R.color.text_gray else R.color.onSecondary)
                    // maxLines and lines together keep each label at exactly two lines, and longer
                    // labels are cut off with an ellipsis at the end.
                    maxLines = 2
                    lines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    applyLightFontFamily()
                }.lparams(width = matchParent, height = matchParent)
            }
        }
}
