/*
 * Builds one schedule-editor row in code with Anko: a 48dp time-range header above two stacked
 * cards for the first and second week, plus a hidden layer of three target areas laid over the
 * same space. Each card is a frame holding a placeholder text, a lesson details block and an
 * overlay target of its own. showCommonTarget swaps the cards for the three-way target layer and
 * hideCommonTarget swaps them back, while the other methods show, hide and highlight single
 * targets. Every view is created in init, so all lateinit fields are set once the constructor
 * returns.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import org.jetbrains.anko.*
import org.jetbrains.anko.constraint.layout.*
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.RIGHT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.custom.customView

import ru.welvador.R
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.drawable.RoundFillDrawable
import ru.welvador.presentation.extension.applyLightFontFamily
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.extension.applyRegularFontFamily

class ScheduleEditItemView(context: Context) : _ConstraintLayout(context) {

    /**
     * Full-width header whose bottom edge anchors the first card, the target group and the
     * first-week and both-weeks targets.
     */
    lateinit var timeRangeText: TextView

    /**
     * Visibility set on this group is applied to both cards it references by id, so the mode
     * methods toggle the pair with one assignment.
     */
    lateinit var weeksGroup: Group
    lateinit var firstWeekLayout: WeekView
    lateinit var secondWeekLayout: WeekView

    /**
     * References the three common targets; it starts GONE, which hides all of them until
     * showCommonTarget.
     */
    lateinit var targetGroup: Group
    lateinit var firstWeekTargetLayout: TargetView
    lateinit var secondWeekTargetLayout: TargetView
    lateinit var bothWeekTargetLayout: TargetView

    init {

        // Lets children such as the elevated cards draw outside their bounds and into the 8dp
        // bottom padding instead of being cut off.
        clipToPadding = false
        clipChildren = false

        bottomPadding = dip(8)

        timeRangeText = textView {
            id = R.id.schedule_editor_item_time_range
            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.text_gray
            horizontalPadding = dimen(R.dimen.padding_horizontal)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            applyMediumFontFamily()
        }.lparams(matchConstraint, dip(48)) {
            topToTop = ConstraintSet.PARENT_ID
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
        }

        weeksGroup = group {
            id = R.id.schedule_editor_item_container
            referencedIds = intArrayOf(
                R.id.schedule_editor_item_first,
                R.id.schedule_editor_item_second
            )

            // Added to this layout; the group only references the views by id
            firstWeekLayout = customView<WeekView> {
                id = R.id.schedule_editor_item_first

                // Label of the card's own overlay target, seen only while that overlay is shown.
                targetLayout.setText(R.string.schedule_first_week)
            }.lparams(matchConstraint, wrapContent)

            secondWeekLayout = customView<WeekView> {
                id = R.id.schedule_editor_item_second

                targetLayout.setText(R.string.schedule_second_week)
            }.lparams(matchConstraint, wrapContent)
        }

        targetGroup = group {
            id = R.id.schedule_editor_item_drop_container
            visibility = View.GONE

            referencedIds = intArrayOf(
                R.id.schedule_editor_item_first_week_drop_container,
                R.id.schedule_editor_item_second_week_drop_container,
                R.id.schedule_editor_item_both_week_drop_container
            )

            // Both sizes are left to the constraint set below, so each target fills a region of
            // the row rather than wrapping its text.
            firstWeekTargetLayout = customView<TargetView> {
                id = R.id.schedule_editor_item_first_week_drop_container

                setText(R.string.schedule_first_week)
            }.lparams(matchConstraint, matchConstraint)

            secondWeekTargetLayout = customView<TargetView> {
                id = R.id.schedule_editor_item_second_week_drop_container

                setText(R.string.schedule_second_week)
            }.lparams(matchConstraint, matchConstraint)

            bothWeekTargetLayout = customView<TargetView> {
                id = R.id.schedule_editor_item_both_week_drop_container

                setText(R.string.schedule_both_week)
            }.lparams(matchConstraint, matchConstraint)
        }

        // The guideline is created inside the set at half the width, splitting the target layer
        // into a left column for the single-week targets and a right column for both weeks.
        applyConstraintSet {

            create(R.id.schedule_editor_item_vertical_guideline, ConstraintSet.VERTICAL)
            // Worked example: on a 360dp row the guideline sits at 180dp; the single-week targets
            // end at 179dp and the both-weeks target starts at 181dp, so the 1dp margins leave a
            // 2dp gap.
            setGuidelinePercent(R.id.schedule_editor_item_vertical_guideline, 0.5F)

            timeRangeText {
                connect(
                    TOP to TOP of PARENT_ID,
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID
                )
            }

            firstWeekLayout {
                connect(
                    TOP to BOTTOM of timeRangeText,
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID
                )
            }

            // Tied to the parent bottom and 8dp below the first card, so the row height is header,
            // first card, 8dp gap, second card and the 8dp bottom padding.
            secondWeekLayout {
                connect(
                    TOP to BOTTOM of firstWeekLayout margin dip(8),
                    BOTTOM to BOTTOM of PARENT_ID,
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID
                )
            }


            targetGroup {
                connect(
                    TOP to BOTTOM of timeRangeText,
                    BOTTOM to BOTTOM of PARENT_ID,
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID
                )
            }

            // Runs from the header to 5dp above the second card; since the cards are 8dp apart it
            // reaches 3dp below the first card, and with the second target starting 5dp below that
            // card the two stay 2dp apart, matching the horizontal gap.
            firstWeekTargetLayout {
                connect(
                    TOP to BOTTOM of timeRangeText,
                    BOTTOM to TOP of secondWeekLayout margin dip(5),
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of R.id.schedule_editor_item_vertical_guideline margin dip(1)
                )
            }

            // Starts 3dp above the second card (8dp gap minus 5dp margin) and ends where the
            // second card ends, at the parent's padded bottom.
            secondWeekTargetLayout {
                connect(
                    TOP to BOTTOM of firstWeekLayout margin dip(5),
                    BOTTOM to BOTTOM of PARENT_ID,
                    LEFT to LEFT of PARENT_ID,
                    RIGHT to RIGHT of R.id.schedule_editor_item_vertical_guideline margin dip(1)
                )
            }

            // Covers the right half over both cards, from the header down to the bottom.
            bothWeekTargetLayout {
                connect(
                    TOP to BOTTOM of timeRangeText,
                    BOTTOM to BOTTOM of PARENT_ID,
                    RIGHT to RIGHT of PARENT_ID,
                    LEFT to LEFT of R.id.schedule_editor_item_vertical_guideline margin dip(1)
                )
            }

        }
    }

    /**
     * Clears highlights left from an earlier use first. The cards become INVISIBLE rather than
     * GONE because they keep their size and place, which the single-week targets are anchored to;
     * the header stays shown.
     */
    fun showCommonTarget() {
        setDefaultStateForWeek()
        targetGroup.visibility = View.VISIBLE
        weeksGroup.visibility = View.INVISIBLE
    }

    /**
     * Restores the cards and removes the target layer; highlight colours are left as they are and
     * are reset by the next showCommonTarget.
     */
    fun hideCommonTarget() {
        weeksGroup.visibility = View.VISIBLE
        targetGroup.visibility = View.GONE
    }


    /**
     * Shows the overlay inside one card, reset to its default colour by show(); a value other than
     * FIRST or SECOND, such as BOTH, has no overlay and does nothing.
     */
    fun showWeekTarget(weekNumber: WeekNumber) {
        when (weekNumber) {
            WeekNumber.FIRST -> firstWeekLayout.targetLayout.show()
            WeekNumber.SECOND -> secondWeekLayout.targetLayout.show()
            else -> {}
        }
    }

    /**
     * Hides only the card's overlay and leaves its colour, which show() resets next time.
     */
    fun hideWeekTarget(weekNumber: WeekNumber) {
        when (weekNumber) {
            WeekNumber.FIRST -> firstWeekLayout.targetLayout.hide()
            WeekNumber.SECOND -> secondWeekLayout.targetLayout.hide()
            else -> {}
        }
    }


    /**
     * Acts on the overlay inside a card, not on the common layer; values other than FIRST and
     * SECOND are ignored.
     */
    fun setTargetStateForCommon(weekNumber: WeekNumber) {
        when (weekNumber) {
            WeekNumber.FIRST -> firstWeekLayout.targetLayout.setTargetState()
            WeekNumber.SECOND -> secondWeekLayout.targetLayout.setTargetState()
            else -> {}
        }
    }

    /**
     * Reverts only the named card's overlay, leaving the other card's highlight unchanged.
     */
    fun setDefaultStateForCommon(weekNumber: WeekNumber) {
        when (weekNumber) {
            WeekNumber.FIRST -> firstWeekLayout.targetLayout.setDefaultState()
            WeekNumber.SECOND -> secondWeekLayout.targetLayout.setDefaultState()
            else -> {}
        }
    }

    /**
     * Highlights exactly one common target and resets the other two, so repeated calls never leave
     * two coloured; e.g. FIRST then BOTH ends with only the right-hand target highlighted.
     */
    fun setTargetStateForWeek(weekNumber: WeekNumber) {
        when (weekNumber) {
            WeekNumber.FIRST -> {
                firstWeekTargetLayout.setTargetState()
                secondWeekTargetLayout.setDefaultState()
                bothWeekTargetLayout.setDefaultState()
            }
            WeekNumber.SECOND -> {
                firstWeekTargetLayout.setDefaultState()
                secondWeekTargetLayout.setTargetState()
                bothWeekTargetLayout.setDefaultState()
            }
            WeekNumber.BOTH -> {
                firstWeekTargetLayout.setDefaultState()
                secondWeekTargetLayout.setDefaultState()
                bothWeekTargetLayout.setTargetState()
            }
        }
    }

    /**
     * Clears every highlight on the common layer without changing its visibility.
     */
    fun setDefaultStateForWeek() {
        firstWeekTargetLayout.setDefaultState()
        secondWeekTargetLayout.setDefaultState()
        bothWeekTargetLayout.setDefaultState()
    }

    /**
     * One week's card: a frame stacking the placeholder, the details block and the overlay, the
     * last drawn on top. The placeholder and details both fill the frame and are visible after
     * construction.
     */
    class WeekView(context: Context) : CardView(context) {

        /**
         * Latest finger-down position in the card's own coordinates; overwritten on each
         * ACTION_DOWN and kept through later moves.
         */
        val lastTouchPoint = Point()

        lateinit var emptyLayout: EmptyView
        lateinit var itemLayout: ViewGroup
        lateinit var roomText: TextView
        lateinit var subjectText: TextView
        lateinit var objectNameText: TextView
        lateinit var eventTypeText: TextView

        lateinit var targetLayout: TargetView

        init {
            // Resting and maximum elevation come from two dimensions, the maximum being the
            // pressed value; corners are rounded by 3dp.
            cardElevation = dimen(R.dimen.schedule_editor_item_elevation).toFloat()
            maxCardElevation = dimen(R.dimen.schedule_editor_item_pressed_elevation).toFloat()
            radius = dip(3).toFloat()

            // Returning false leaves the event unconsumed, so the card's own click and long-press
            // handling still runs after the point is recorded.
            setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    lastTouchPoint.set(event.x.toInt(), event.y.toInt())
                }
                return@setOnTouchListener false
            }

            frameLayout {
                emptyLayout = customView<EmptyView> {
                    id = R.id.schedule_editor_not_pair

                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    verticalPadding = dip(25)

                    // Applies to the enclosing frame layout
                    clipToPadding = false

                    backgroundResource = R.drawable.bg_selectable_item
                }.lparams(matchParent, matchParent)

                // Fills the frame over the placeholder; both use the selectable background.
                itemLayout = relativeLayout {
                    horizontalPadding = dimen(R.dimen.padding_horizontal)
                    verticalPadding = dimen(R.dimen.padding_vertical)
                    clipToPadding = false
                    backgroundResource = R.drawable.bg_selectable_item

                    roomText = textView {
                        id = R.id.schedule_item_pair_room
                        textSizeDimen = R.dimen.text_normal
                        textColorResource = R.color.onSecondary
                        // Kept on one line so the subject beside it always has a stable right
                        // bound.
                        singleLine = true
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        applyLightFontFamily()
                    }.lparams(wrapContent, wrapContent) {
                        alignParentTop()
                        alignParentRight()
                    }

                    subjectText = textView {
                        id = R.id.schedule_item_pair_subject
                        textSizeDimen = R.dimen.text_large
                        textColorResource = R.color.onSecondary
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        applyRegularFontFamily()
                    }.lparams(matchParent, wrapContent) {
                        alignParentTop()
                        // Bounding the right edge at the room text lets a long subject wrap
                        // instead of running under the room.
                        leftOf(R.id.schedule_item_pair_room)
                    }

                    objectNameText = textView {
                        id = R.id.schedule_item_pair_object_name
                        textSizeDimen = R.dimen.text_small
                        textColorResource = R.color.onSecondary
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        applyLightFontFamily()
                    }.lparams(matchParent, wrapContent) {
                        below(R.id.schedule_item_pair_subject)
                        topMargin = dip(3)
                    }

                    // A rounded tinted chip that wraps its text; longer text is cut to two lines
                    // with an ellipsis.
                    eventTypeText = textView {
                        id = R.id.schedule_item_pair_event_type
                        background = RoundFillDrawable(
                            ContextCompat.getColor(this.context, R.color.indigo_700_25),
                            dip(3).toFloat()
                        )
                        textSizeDimen = R.dimen.text_small
                        textColorResource = R.color.onSecondary
                        verticalPadding = dip(1)
                        horizontalPadding = dip(3)
                        setMaxLines(2)
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        applyLightFontFamily()
                    }.lparams {
                        below(R.id.schedule_item_pair_object_name)
                        alignParentLeft()
                        topMargin = dip(5)
                    }

                }.lparams(matchParent, matchParent)

                // Added last, so when shown it draws over the placeholder and details; GONE until
                // show().
                targetLayout = customView<TargetView> {
                    visibility = View.GONE
                }.lparams(matchParent, matchParent)

            }
        }
    }

    /**
     * Centred placeholder with a fixed label and the same colour and light font as the details
     * text.
     */
    class EmptyView(context: Context) : TextView(context) {
        init {
            textSizeDimen = R.dimen.text_normal
            textColorResource = R.color.onSecondary
            setText(R.string.schedule_editor_not_pair)
            gravity = Gravity.CENTER

            applyLightFontFamily()
        }
    }

    /**
     * Label that serves as a target area; its background is its only state, switched between the
     * default colour and a highlight.
     */
    class TargetView(context: Context) : TextView(context) {
        init {
            textSizeDimen = R.dimen.text_large
            textColorResource = R.color.onSecondary
            gravity = Gravity.CENTER

            applyLightFontFamily()

            // Starts in the default colour so a new target never appears without a background.
            setDefaultState()
        }

        fun setTargetState() {
            // The opaque extension forces full alpha on the fixed highlight colour.
            setBackgroundColor(0xC5CAE9.opaque)
        }

        fun show() {
            // Resetting before showing keeps a highlight from a previous use from reappearing.
            setDefaultState()
            visibility = View.VISIBLE
        }

        fun hide() {
            visibility = View.GONE
        }

        fun setDefaultState() {
            // Alpha of the resource colour is forced to full, so a shown overlay covers the card
            // content beneath it.
            setBackgroundColor(ContextCompat.getColor(context, R.color.secondary_light).opaque)
        }
    }
}
