/*
 * Builds the schedule settings screen in code with Anko: a toolbar, a segmented subgroup picker, a
 * sectioned list of saved schedules, a floating button that morphs into a student/lecturer sheet,
 * a loading overlay and an empty-state message. The view keeps no schedule data of its own. The
 * list adapter reads the controller's scheduleTypeList directly and hands row actions back to
 * controller methods. The controller then calls the notify, show and hide methods below so the UI
 * catches up with changes it has already made to that list. createView must run before any other
 * method, because every lateinit view field is assigned only there.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.content.res.ColorStateList
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.gordonwong.materialsheetfab.DimOverlayFrameLayout
import com.gordonwong.materialsheetfab.MaterialSheetFab
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

import io.codetail.widget.RevealLinearLayout

import java.util.Locale

import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.tintedRadioButton
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.support.v4.space
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.zakariya.stickyheaders.SectioningAdapter

import ru.welvador.R
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.ScheduleType
import ru.welvador.domain.model.Subgroup
import ru.welvador.domain.model.TermPart
import ru.welvador.presentation.common.FontCache
import ru.welvador.presentation.decoration.HorizontalDividerDecoration
import ru.welvador.presentation.drawable.NoneDrawable
import ru.welvador.presentation.drawable.RoundOutlineDrawable
import ru.welvador.presentation.drawable.SegmentedButtonBackgroundDrawable
import ru.welvador.presentation.extension.TypefaceSpan2
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract
import ru.welvador.presentation.screen.schedule.dialog.SelectScheduleTermPartDialog
import ru.welvador.presentation.view.Fab
import ru.welvador.presentation.viewmodel.ScheduleTypeGroup

/**
 * Every user action goes to a controller callback, and the controller drives every visual change
 * through the overridden methods. The activity supplies strings and acts as the AlertDialog
 * context.
 */
class ScheduleSettingsView(
        override val controller: ScheduleSettingsContract.Controller,
        private val activity: AppCompatActivity
) : ScheduleSettingsContract.View, HomeContract.WithDrawerLockedView {

    /**
     * The controller must also implement UiResolver. If it does not, this cast throws
     * ClassCastException while the view is being constructed.
     */
    private val uiResolver = controller as UiResolver
    /**
     * Built from the same resolver, so uiResolution and the toast-style messages below both go
     * through the controller.
     */
    override val uiResolution = UiResolution(uiResolver)

    /**
     * This field and the other lateinit views are assigned inside createView. Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var subgroupRadioGroup: RadioGroup
    private lateinit var scheduleGroupRecyclerView: RecyclerView
    /**
     * Wraps the subgroup label and radio group so the empty-state methods can hide or show them as
     * one block.
     */
    private lateinit var subgroupContainer: ViewGroup

    private lateinit var selectScheduleTypeButton: Fab
    private lateinit var overlayLayout: DimOverlayFrameLayout
    private lateinit var selectScheduleSheet: ViewGroup
    /**
     * Assigned as the last step of createView, once the button, sheet and overlay it links all
     * exist.
     */
    private var selectScheduleSheetFab: MaterialSheetFab<Fab>? = null

    private lateinit var loadingLayout: View

    private lateinit var emptyLayout: View

    /**
     * Created on first use. Calling hideSelectScheduleTermPartDialog before any show therefore
     * creates the dialog just to dismiss it.
     */
    private val selectScheduleTermPartDialog by lazy { SelectScheduleTermPartDialog() }

    /**
     * Children are added to a RelativeLayout, which draws later children on top. The stacking
     * order is scroll content, then button, dim overlay, sheet, loading overlay and finally the
     * empty message.
     */
    override fun createView(container: ViewGroup): RelativeLayout = with(container.context) {
        relativeLayout {
            backgroundResource = R.color.background

            toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.schedule_settings_title
                navigationIconResource = R.drawable.ic_arrow_back_white_24dp

                setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_primary_background))
                // The elevation shadow needs an outline. ViewOutlineProvider only exists from API
                // 21, so the outline is assigned only behind that version check.
                ViewCompat.setElevation(this, context.dimen(R.dimen.toolbar_elevation).toFloat())
                if (Build.VERSION.SDK_INT >= 21) {
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }

                setNavigationOnClickListener { controller.onNavigationPressed() }
            }.lparams {
                width = matchParent
                height = dimen(R.dimen.toolbar_height)

                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }

            // The subgroup block and the list scroll together as one page inside this view.
            nestedScrollView {
                isNestedScrollingEnabled = true

                verticalLayout {
                    subgroupContainer = verticalLayout {
                        textView(R.string.schedule_settings_subgroup) {
                            gravity = Gravity.CENTER
                            textSizeDimen = R.dimen.text_normal
                            textColorResource = R.color.text_gray
                            applyLightFontFamily()
                        }.lparams {
                            width = matchParent
                            height = dip(40)
                        }

                        // These values are shared by all three segment buttons. The 32dp height is
                        // also reused for the radio group itself, so the buttons fill it exactly.
                        val height = dip(32)
                        val backgroundColor = ContextCompat.getColor(context, R.color.background)
                        val unselectedBorderColor = ContextCompat.getColor(context, R.color.segmented_radio_button)
                        val unselectedTextColor = ContextCompat.getColor(context, R.color.segmented_radio_button)
                        val selectedTextColor = ContextCompat.getColor(context, R.color.onPrimary)
                        val cornerRadius = dip(5).toFloat()
                        val textSize = dimen(R.dimen.text_normal).toFloat()

                        subgroupRadioGroup = radioGroup {
                            id = R.id.schedule_settings_subgroup_group
                            orientation = LinearLayout.HORIZONTAL

                            // The group draws the single rounded outer border. Each button's own
                            // background paints only its segment.
                            background = RoundOutlineDrawable(unselectedBorderColor, dip(1).toFloat(), cornerRadius)

                            tintedRadioButton {
                                id = R.id.schedule_settings_subgroup_one

                                // A checked button gets selectedTextColor and an unchecked one
                                // gets unselectedTextColor. The same list is rebuilt for each of
                                // the three buttons.
                                setTextColor(ColorStateList(
                                        arrayOf(
                                                intArrayOf(android.R.attr.state_checked),
                                                intArrayOf(-android.R.attr.state_checked)
                                        ),
                                        intArrayOf(selectedTextColor, unselectedTextColor)
                                ))
                                textSizeDimen = R.dimen.text_normal
                                gravity = Gravity.CENTER
                                // Labels are upper-cased with the device's default locale, so
                                // casing rules follow the user's language.
                                text = context.getString(R.string.schedule_settings_subgroup_one).uppercase(Locale.getDefault())

                                // The three buttons pass different flag values to this drawable: 2
                                // or 1 here, 16 or 1 for BOTH and 4 or 1 for TWO. The
                                // left-to-right order is ONE, BOTH, TWO.
                                background = SegmentedButtonBackgroundDrawable(
                                        "",
                                        2 or 1,
                                        backgroundColor,
                                        unselectedBorderColor,
                                        unselectedTextColor,
                                        selectedTextColor,
                                        textSize,
                                        cornerRadius
                                )

                                // Replaces the radio circle so only the segment background and
                                // text are visible.
                                buttonDrawable = NoneDrawable()

                                applyMediumFontFamily()
                            }.lparams {
                                // Zero width with weight 1 splits the group's width equally among
                                // the three buttons.
                                width = 0
                                this.height = height
                                weight = 1f
                            }

                            tintedRadioButton {
                                id = R.id.schedule_settings_subgroup_both

                                setTextColor(ColorStateList(
                                        arrayOf(
                                                intArrayOf(android.R.attr.state_checked),
                                                intArrayOf(-android.R.attr.state_checked)
                                        ),
                                        intArrayOf(selectedTextColor, unselectedTextColor)
                                ))
                                textSizeDimen = R.dimen.text_normal
                                gravity = Gravity.CENTER
                                text = context.getString(R.string.schedule_settings_subgroup_both).uppercase(Locale.getDefault())

                                background = SegmentedButtonBackgroundDrawable(
                                        "",
                                        16 or 1,
                                        backgroundColor,
                                        unselectedBorderColor,
                                        unselectedTextColor,
                                        selectedTextColor,
                                        textSize,
                                        cornerRadius
                                )

                                buttonDrawable = NoneDrawable()

                                applyMediumFontFamily()
                            }.lparams {
                                width = 0
                                this.height = height
                                weight = 1f
                            }

                            tintedRadioButton {
                                id = R.id.schedule_settings_subgroup_two

                                setTextColor(ColorStateList(
                                        arrayOf(
                                                intArrayOf(android.R.attr.state_checked),
                                                intArrayOf(-android.R.attr.state_checked)
                                        ),
                                        intArrayOf(selectedTextColor, unselectedTextColor)
                                ))
                                textSizeDimen = R.dimen.text_normal
                                gravity = Gravity.CENTER
                                text = context.getString(R.string.schedule_settings_subgroup_two).uppercase(Locale.getDefault())

                                background = SegmentedButtonBackgroundDrawable(
                                        "",
                                        4 or 1,
                                        backgroundColor,
                                        unselectedBorderColor,
                                        unselectedTextColor,
                                        selectedTextColor,
                                        textSize,
                                        cornerRadius
                                )

                                buttonDrawable = NoneDrawable()

                                applyMediumFontFamily()
                            }.lparams {
                                width = 0
                                this.height = height
                                weight = 1f
                            }
                        }.lparams {
                            width = matchParent
                            this.height = height
                            horizontalMargin = dimen(R.dimen.padding_horizontal)
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    // Nested scrolling is off so the surrounding NestedScrollView does all the
                    // scrolling. The list uses wrap-content height and lays out every row.
                    scheduleGroupRecyclerView = recyclerView {
                        isNestedScrollingEnabled = false
                        overScrollMode = View.OVER_SCROLL_NEVER
                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                        // The adapter holds a reference to the controller's list, not a snapshot.
                        // Later casts to SectioningAdapter depend on this adapter being one.
                        adapter = ScheduleGroupAdapter(
                                controller.scheduleTypeList,
                                controller::onScheduleGroupPressed,
                                controller::onScheduleGroupDelete,
                                controller::onScheduleGroupUpdate,
                                controller::onScheduleGroupEdit
                        )

                        // Draws a 1dp divider under every row, including the last one.
                        addItemDecoration(
                                HorizontalDividerDecoration.Builder()
                                        .color(ContextCompat.getColor(context, R.color.background_dark))
                                        .size(dip(1))
                                        .showLastDivider()
                                        .build()
                        )
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        topMargin = dip(12)
                    }

                    // An 88dp blank space at the end lets the last rows scroll clear of the
                    // bottom-right floating button.
                    space().lparams(width = matchParent, height = dip(88))
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }.lparams {
                width = matchParent
                height = matchParent
                below(toolbar)
            }

            // The button sits in the bottom-right corner. MaterialSheetFab later uses it as the
            // anchor that expands into the selection sheet.
            selectScheduleTypeButton = customView<Fab> {
                id = R.id.schedule_settings_fab

                imageResource = R.drawable.ic_add_white_24dp
                contentDescription = context.getString(R.string.schedule_settings_download)
            }.lparams {
                width = wrapContent
                height = wrapContent
                alignParentBottom()
                alignParentRight()
                verticalMargin = dimen(R.dimen.padding_vertical)
                horizontalMargin = dimen(R.dimen.padding_horizontal)
            }

            // The dim overlay is added after the content and the button so it covers both while
            // the sheet is open.
            overlayLayout = customView<DimOverlayFrameLayout> {}.lparams(
                    width = matchParent,
                    height = matchParent
            )

            // Bottom/end gravity places the 220dp sheet in the same corner as the floating button.
            customView<RevealLinearLayout> {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.BOTTOM or Gravity.END

                selectScheduleSheet = cardView {
                    layoutParams = LinearLayout.LayoutParams(dip(220), wrapContent)
                    radius = dip(3).toFloat()
                    cardElevation = dip(4).toFloat()

                    verticalLayout {
                        textView {
                            backgroundResource = R.drawable.bg_selectable_item
                            textColorResource = R.color.onSecondary
                            textSizeDimen = R.dimen.text_large
                            horizontalPadding = dip(16)
                            gravity = Gravity.CENTER_VERTICAL or Gravity.START
                            compoundDrawablePadding = dip(16)
                            setCompoundDrawablesWithIntrinsicBounds(
                                    IconicsDrawable(context, FontAwesome.Icon.faw_user1)
                                            .size(IconicsSize.dp(24))
                                            .padding(IconicsSize.dp(3))
                                            .color(IconicsColor.colorRes(R.color.gray)),
                                    null,
                                    null,
                                    null
                            )

                            // Selecting this row tells the controller to start a student schedule.
                            // The next row does the same with ScheduleType.LECTURER.
                            setOnClickListener { controller.onScheduleTypeSelected(ScheduleType.STUDENT) }

                            setText(R.string.schedule_student)
                        }.lparams {
                            width = matchParent
                            height = dip(60)
                        }

                        textView {
                            backgroundResource = R.drawable.bg_selectable_item
                            textColorResource = R.color.onSecondary
                            textSizeDimen = R.dimen.text_large
                            horizontalPadding = dip(16)
                            gravity = Gravity.CENTER_VERTICAL or Gravity.START
                            compoundDrawablePadding = dip(16)
                            setCompoundDrawablesWithIntrinsicBounds(
                                    IconicsDrawable(context, FontAwesome.Icon.faw_briefcase)
                                            .size(IconicsSize.dp(24))
                                            .padding(IconicsSize.dp(3))
                                            .color(IconicsColor.colorRes(R.color.gray)),
                                    null,
                                    null,
                                    null
                            )

                            setOnClickListener { controller.onScheduleTypeSelected(ScheduleType.LECTURER) }

                            setText(R.string.schedule_lecturer)
                        }.lparams {
                            width = matchParent
                            height = dip(60)
                        }
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }
            }.lparams {
                width = matchParent
                height = matchParent
            }

            // The overlay starts hidden. While visible, it is clickable, so it absorbs touches
            // before they reach the list or buttons beneath it.
            loadingLayout = frameLayout {
                backgroundResource = R.color.loading_overlay_background

                isClickable = true
                visibility = View.GONE

                progressBar().lparams {
                    gravity = Gravity.CENTER
                }
            }.lparams {
                width = matchParent
                height = matchParent
            }

            // The empty message is laid out below the toolbar so the toolbar stays usable. It is
            // the topmost child and starts hidden.
            emptyLayout = textView(R.string.schedule_settings_empty) {
                textSizeDimen = R.dimen.text_small
                textColorResource = R.color.text_gray_light
                gravity = Gravity.CENTER
                visibility = View.GONE
                isAllCaps = true

                applyMediumFontFamily()
            }.lparams {
                width = matchParent
                height = matchParent
                below(toolbar)
            }

            // Constructed last because it needs the button, sheet and overlay to exist already.
            // The white and accent colors are passed for the sheet transition.
            selectScheduleSheetFab = MaterialSheetFab(
                    selectScheduleTypeButton,
                    selectScheduleSheet,
                    overlayLayout,
                    ContextCompat.getColor(context, R.color.white),
                    ContextCompat.getColor(context, R.color.accent)
            )
        }
    }

    /**
     * The listener is removed before check() and reattached afterwards. This stops the
     * programmatic selection from firing onSubgroupChanged back into the controller. For example,
     * selectSubgroup(TWO) checks the right-hand button silently, and a later tap on the left
     * button reports Subgroup.ONE. Until this method has run once, no listener is attached, so
     * taps do not reach the controller.
     */
    override fun selectSubgroup(selectedSubgroup: Subgroup) {
        subgroupRadioGroup.setOnCheckedChangeListener(null)

        subgroupRadioGroup.check(
                when (selectedSubgroup) {
                    Subgroup.BOTH -> R.id.schedule_settings_subgroup_both
                    Subgroup.ONE -> R.id.schedule_settings_subgroup_one
                    Subgroup.TWO -> R.id.schedule_settings_subgroup_two
                }
        )

        subgroupRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            controller.onSubgroupChanged(
                    when (checkedId) {
                        R.id.schedule_settings_subgroup_both -> Subgroup.BOTH
                        R.id.schedule_settings_subgroup_one -> Subgroup.ONE
                        R.id.schedule_settings_subgroup_two -> Subgroup.TWO
                        else -> Subgroup.BOTH
                    }
            )
        }
    }

    /**
     * Rebinds every section and row, with no item animations.
     */
    override fun scheduleTypeListUpdated() {
        (scheduleGroupRecyclerView.adapter as SectioningAdapter).notifyAllSectionsDataSetChanged()
    }

    /**
     * The controller must already have removed the item, while the group still sits at typeIndex.
     * If the group has rows left, only that row is removed. If the deletion emptied the group, for
     * example when it held one schedule, the whole section header is removed instead.
     */
    override fun scheduleTypeDeleted(typeIndex: Int, itemIndex: Int) {
        val scheduleGroup = controller.scheduleTypeList[typeIndex] as ScheduleTypeGroup

        if (scheduleGroup.items.isNotEmpty()) {
            (scheduleGroupRecyclerView.adapter as SectioningAdapter).notifySectionItemRemoved(typeIndex, itemIndex)
        } else {
            (scheduleGroupRecyclerView.adapter as SectioningAdapter).notifySectionRemoved(typeIndex)
        }
    }

    /**
     * Shows the formatted confirmation with the schedule name, then rebinds only that row.
     */
    override fun scheduleUpdated(typeIndex: Int, itemIndex: Int, scheduleName: String) {
        uiResolver.showMessage(String.format(activity.getString(R.string.schedule_settings_updated_message), scheduleName))
        (scheduleGroupRecyclerView.adapter as SectioningAdapter).notifySectionItemChanged(typeIndex, itemIndex)
    }

    /**
     * Only shows a message. The row and list are left untouched.
     */
    override fun sessionUpdated(typeIndex: Int, itemIndex: Int, sessionName: String) {
        uiResolver.showMessage(String.format(activity.getString(R.string.schedule_settings_session_updated_message), sessionName))
    }

    /**
     * Rebinds a single row without any message.
     */
    override fun scheduleTypeUpdated(typeIndex: Int, itemIndex: Int) {
        (scheduleGroupRecyclerView.adapter as SectioningAdapter).notifySectionItemChanged(typeIndex, itemIndex)
    }

    /**
     * The subgroup controls are hidden together with showing the empty message.
     */
    override fun showEmptyLayout() {
        subgroupContainer.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
    }

    /**
     * This also hides the subgroup block. The controls stay hidden until showSubgroupContainer is
     * called afterwards.
     */
    override fun hideEmptyLayout() {
        subgroupContainer.visibility = View.GONE
        emptyLayout.visibility = View.GONE
    }

    override fun showSubgroupContainer() {
        subgroupContainer.visibility = View.VISIBLE
    }

    /**
     * The indices are captured when the dialog opens and passed unchanged to
     * onConfirmScheduleDelete. The list must still match them when the user confirms. The message
     * is styled with the light Roboto font over its whole length. Cancel only closes the dialog.
     */
    override fun showConfirmDeleteDialog(typeIndex: Int, itemIndex: Int) {
        AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.schedule_settings_confirm_delete_title)

            setMessage(SpannableStringBuilder().apply {
                append(SpannableString(activity.getString(R.string.schedule_settings_confirm_delete_description)).apply {
                    setSpan(TypefaceSpan2(FontCache.getFont("roboto-light")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
            })

            setPositiveButton(R.string.schedule_settings_confirm_delete_delete) { _, _ ->
                controller.onConfirmScheduleDelete(typeIndex, itemIndex)
            }

            setNegativeButton(R.string.schedule_settings_confirm_delete_cancel) { _, _ -> }

            show()
        }
    }

    /**
     * Works the same way as the delete dialog, but confirming calls onConfirmScheduleUpdate with
     * the captured indices.
     */
    override fun showConfirmUpdateDialog(typeIndex: Int, itemIndex: Int) {
        AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
            setTitle(R.string.schedule_settings_confirm_update_title)

            setMessage(SpannableStringBuilder().apply {
                append(SpannableString(activity.getString(R.string.schedule_settings_confirm_update_description)).apply {
                    setSpan(TypefaceSpan2(FontCache.getFont("roboto-light")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
            })

            setPositiveButton(R.string.schedule_settings_confirm_update_update) { _, _ ->
                controller.onConfirmScheduleUpdate(typeIndex, itemIndex)
            }

            setNegativeButton(R.string.schedule_settings_confirm_update_cancel) { _, _ -> }

            show()
        }
    }

    /**
     * The loading overlay covers the whole screen, toolbar included, and blocks touches until
     * hideLoading runs.
     */
    override fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    /**
     * The controller must also be a Conductor Controller, which the dialog receives as its host.
     * The chosen term part comes back through onTermPartSelected. An empty termParts list shows an
     * error message instead of an empty dialog.
     */
    override fun showSelectScheduleTermPartDialog(
            group: Group,
            termParts: List<Triple<Int, TermPart, Int>>
    ) {
        if (termParts.isNotEmpty()) {
            selectScheduleTermPartDialog.show(
                    controller as Controller,
                    group,
                    termParts,
                    controller::onTermPartSelected
            )
        } else {
            uiResolver.showMessage(R.string.schedule_settings_editor_dialog_error)
        }
    }

    /**
     * Dismisses the lazily created dialog instance.
     */
    override fun hideSelectScheduleTermPartDialog() {
        selectScheduleTermPartDialog.dismiss()
    }
}
