/*
 * Builds, with Anko, a form of three stacked dropdowns (faculty, department, lecturer) under a
 * toolbar, with an add button and a loading overlay, and forwards navigation, selection and add
 * taps to the controller. The controller holds the lists. When one changes, the matching update
 * method rebuilds that spinner's adapter with a prompt row at the front and maps each chosen
 * position back to a list index. createView must run before any other method, because all view
 * fields are lateinit and are assigned only there.
 */
package ru.welvador.presentation.screen.schedule.addlecturer

import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.text.TextUtils
import android.widget.AbsListView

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
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.sdk15.listeners.onItemSelectedListener
import org.jetbrains.anko.support.v4.space

import ru.welvador.R
import ru.welvador.presentation.adapter.SimpleHintAdapter
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract

class AddLecturerScheduleView(
    override val controller: AddLecturerScheduleContract.Controller
) : HomeContract.WithDrawerLockedView, AddLecturerScheduleContract.View {
    /**
     * The controller must also implement UiResolver. Otherwise this cast throws ClassCastException
     * while the view is being constructed.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution: UiResolution = UiResolution(uiResolver)
    /**
     * These are assigned only inside createView. Calling an update or loading method before it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var facultySpinner: AppCompatSpinner
    private lateinit var departmentSpinner: AppCompatSpinner
    private lateinit var lecturerSpinner: AppCompatSpinner
    private lateinit var toolbar: Toolbar
    private lateinit var addButton: Button
    private lateinit var loadingLayout: View

    /**
     * Index of the prompt row in every spinner list. Each list puts the prompt first, so this must
     * stay 0 for the i - 1 mapping in the update methods to stay correct.
     */
    private var hintPosition: Int = 0
    /**
     * Pixel sizes computed from dip values at the start of createView. spinnerHeight sizes every
     * dropdown row built by spinnerItemProvider, so rows built before createView would get a
     * height of 0.
     */
    private var spinnerHeight: Int = 0
    private var spinnerContainerHeight: Int = 0
    private var dividerHeight: Int = 0

    override fun createView(container: ViewGroup) = with(container.context) {
        relativeLayout {
            backgroundResource = R.color.background_dark
            clipChildren = false

            spinnerContainerHeight = dip(60)
            spinnerHeight = dip(50)
            dividerHeight = dip(1)

            toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.add_schedule_title
                navigationIconResource = R.drawable.ic_arrow_back_white_24dp
                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
                // Elevation gives the toolbar its shadow. outlineProvider exists only from
                // Lollipop on, so it is guarded, and BACKGROUND makes the shadow follow the
                // toolbar's background.
                ViewCompat.setElevation(this, context.dimen(R.dimen.toolbar_elevation).toFloat())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }
                setNavigationOnClickListener { controller.onNavigationPressed() }
            }.lparams(matchParent, context.dimen(R.dimen.toolbar_height)) { alignParentTop() }

            verticalLayout {
                frameLayout {
                    backgroundResource = R.color.background

                    facultySpinner = customView<AppCompatSpinner> {
                        prompt = context.getString(R.string.add_schedule_faculty_prompt)
                    }.lparams(matchParent) { gravity = Gravity.CENTER_VERTICAL }

                    // Before the first layout the container's width is still 0. The listener waits
                    // for a real size, removes itself so it runs only once, then makes the
                    // dropdown popup exactly as wide as the row.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (measuredWidth > 0 && measuredHeight > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                facultySpinner.dropDownWidth = width
                            }
                        }
                    })
                }.lparams(matchParent, spinnerContainerHeight)

                // A transparent 1dp gap. The dark background of the root layout shows through it
                // as a divider between rows.
                space().lparams(matchParent, dividerHeight)

                frameLayout {
                    backgroundResource = R.color.background

                    departmentSpinner = customView<AppCompatSpinner> {
                        prompt = context.getString(R.string.add_schedule_department_prompt)
                    }.lparams(matchParent) { gravity = Gravity.CENTER_VERTICAL }

                    // Same one-shot width sync as the faculty row, for the department dropdown.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (measuredWidth > 0 && measuredHeight > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                departmentSpinner.dropDownWidth = width
                            }
                        }
                    })
                }.lparams(matchParent, spinnerContainerHeight)

                space().lparams(matchParent, dividerHeight)

                frameLayout {
                    backgroundResource = R.color.background

                    lecturerSpinner = customView<AppCompatSpinner> {
                        prompt = context.getString(R.string.add_schedule_lecturer_prompt)
                    }.lparams(matchParent) { gravity = Gravity.CENTER_VERTICAL }

                    // Same one-shot width sync, for the lecturer dropdown.
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (measuredWidth > 0 && measuredHeight > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                lecturerSpinner.dropDownWidth = width
                            }
                        }
                    })
                }.lparams(matchParent, spinnerContainerHeight)

                space().lparams(matchParent, dip(12))

                // The button is built from a context wrapped in the accent button theme and uses
                // the accentButtonStyle attribute, so its styling comes from those resources. The
                // 0 passed to ankoView adds no further theme.
                addButton = ankoView({ ctx ->
                    AppCompatButton(
                        ContextThemeWrapper(ctx, R.style.AppTheme_Button_Accent),
                        null,
                        R.attr.accentButtonStyle
                    )
                }, 0) {
                    textResource = R.string.add_schedule_add
                    // The button starts both disabled and non-clickable. setAddButtonEnabled later
                    // flips both flags together.
                    isEnabled = false
                    isClickable = false
                    onClick { controller.onAddPressed() }
                }.lparams(matchParent, dip(60))
            }.lparams(matchParent, wrapContent) {
                below(toolbar)
            }

            // Added last, so it draws above the form. Being clickable, it absorbs taps so the
            // controls beneath can't be used while it is shown. No visibility is set, so it starts
            // visible until hideLoading is called.
            loadingLayout = frameLayout {
                backgroundResource = R.color.loading_overlay_background
                isClickable = true

                progressBar {}.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER
                }
            }.lparams(matchParent, matchParent) {
                below(toolbar)
            }
        }
    }

    /**
     * Example: faculties [A, B] become rows [prompt, A, B]. Choosing row 2 calls
     * onFacultySelected(1), and choosing the prompt calls it with -1. On an empty list the adapter
     * and listener are cleared, so the spinner shows nothing and reports no selections.
     */
    override fun facultyListUpdated() {
        if (controller.facultyList.isNotEmpty()) {
            val itemViewProvider = spinnerItemProvider(facultySpinner.context)
            val itemHintViewProvider = spinnerItemProvider(facultySpinner.context, true)
            // Adding to the one-item list produces a new list with the prompt first, followed by
            // the faculty names in the controller's order.
            facultySpinner.adapter = SimpleHintAdapter(
                mutableListOf(facultySpinner.context.getString(R.string.add_schedule_faculty_prompt))
                        + controller.facultyList.map { it.name },
                hintPosition,
                { _, _, data -> itemViewProvider(matchParent, data) },
                { _, _, data -> itemHintViewProvider(matchParent, data) }
            )
            // A new listener replaces the old one on each update, so selections always map against
            // the current list.
            facultySpinner.onItemSelectedListener {
                onItemSelected { _, _, i, _ ->
                    controller.onFacultySelected(
                        if (i != hintPosition) i - 1 else -1
                    )
                }
            }
        } else {
            facultySpinner.adapter = null
            facultySpinner.onItemSelectedListener = null
        }
    }

    /**
     * Same rules as facultyListUpdated: prompt at position 0, row i reported as i - 1, prompt as
     * -1. An empty list clears the spinner.
     */
    override fun departmentListUpdated() {
        if (controller.departmentList.isNotEmpty()) {
            val itemViewProvider = spinnerItemProvider(departmentSpinner.context)
            val itemHintViewProvider = spinnerItemProvider(departmentSpinner.context, true)
            departmentSpinner.adapter = SimpleHintAdapter(
                mutableListOf(departmentSpinner.context.getString(R.string.add_schedule_department_prompt))
                        + controller.departmentList.map { it.name },
                hintPosition,
                { _, _, data -> itemViewProvider(matchParent, data) },
                { _, _, data -> itemHintViewProvider(matchParent, data) }
            )
            departmentSpinner.onItemSelectedListener {
                onItemSelected { _, _, i, _ ->
                    controller.onDepartmentSelected(
                        if (i != hintPosition) i - 1 else -1
                    )
                }
            }
        } else {
            departmentSpinner.adapter = null
            departmentSpinner.onItemSelectedListener = null
        }
    }

    override fun lecturerListUpdated() {
        if (controller.lecturerList.isNotEmpty()) {
            val itemViewProvider = spinnerItemProvider(lecturerSpinner.context)
            val itemHintViewProvider = spinnerItemProvider(lecturerSpinner.context, true)
            lecturerSpinner.adapter = SimpleHintAdapter(
                mutableListOf(lecturerSpinner.context.getString(R.string.add_schedule_lecturer_prompt))
                        + controller.lecturerList.map { "${it.lastName} ${it.firstName} ${it.middleName}" },
                hintPosition,
                { _, _, data -> itemViewProvider(matchParent, data) },
                { _, _, data -> itemHintViewProvider(matchParent, data) }
            )
            lecturerSpinner.onItemSelectedListener {
                onItemSelected { _, _, i, _ ->
                    controller.onLecturerSelected(
                        if (i != hintPosition) i - 1 else -1
                    )
                }
            }
        } else {
            lecturerSpinner.adapter = null
            lecturerSpinner.onItemSelectedListener = null
        }
    }

    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // GONE rather than INVISIBLE, so the overlay stops taking taps once hidden.
        loadingLayout.visibility = View.GONE
    }

    override fun setAddButtonEnabled(isEnabled: Boolean) {
        // Both flags are set together to keep the state consistent with the initial setup in
        // createView.
        addButton.isEnabled = isEnabled
        addButton.isClickable = isEnabled
    }

    /**
     * Returns a factory instead of a view, so the adapter can build a fresh row for each call.
     * Every row shares the captured context and hint flag. Rows use AbsListView.LayoutParams
     * because they are shown in the spinner's list, at itemWidth by spinnerHeight.
     */
    private fun spinnerItemProvider(
        context: Context,
        isHint: Boolean = false

    ): (itemWidth: Int, data: String) -> FrameLayout {
        return { itemWidth: Int, data: String ->
            context.frameLayout {
                layoutParams = AbsListView.LayoutParams(itemWidth, spinnerHeight)

                customView<TextView> {
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    text = data
                    textSizeDimen = R.dimen.text_large
                    gravity = Gravity.CENTER_VERTICAL
                    // The prompt row uses gray text so it reads as a hint; real entries use the
                    // onSecondary color.
                    textColor = ContextCompat.getColor(this.context, if (isHint) R.color.text_gray else R.color.onSecondary)
                    // Exactly two lines, ellipsized at the end, so a long name wraps at most once
                    // and every row keeps the same height inside the fixed spinnerHeight.
                    maxLines = 2
                    lines = 2
                    ellipsize = TextUtils.TruncateAt.END
                    applyLightFontFamily()
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
