/*
 * Binds each time slot of a schedule editor into a ScheduleEditItemView row, fills its first-week
 * and second-week cards, and turns drag-and-drop gestures over the row into drop requests for a
 * specific week. A host reads itemCount, then calls createItemView and bindItemView with a
 * position. Binding installs click and long-click callbacks and a drag listener that reads
 * ScheduleEditDragItemData from the drag's local state. During a drag the listener shows target
 * areas chosen by which week cards are occupied, and on drop it calls dropListener with the day,
 * week and pair number. A single tempRect is reused by every hit test.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.animation.AnimatorInflater
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import ru.welvador.R
import ru.welvador.domain.model.WeekNumber
import ru.welvador.domain.model.lecturerFullName
import ru.welvador.presentation.extension.buildText
import ru.welvador.presentation.extension.lineFeed
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditDragItemData
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTime
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import ru.welvador.presentation.viewmodel.ScheduleStudentDayItem

/**
 * getSelectedDay is called when each drag event arrives, not when the row is bound, so drop
 * handling follows whichever day is selected at that moment.
 */
class ScheduleEditAdapter(
    private val scheduleTimeList: List<ScheduleEditTime>,
    private val getSelectedDay: () -> Int,
    private val clickListener: (ScheduleEditTimeItem) -> Unit,
    private val longClickListener: (
        item: ScheduleEditTimeItem,
        view: ScheduleEditItemView.WeekView,
        position: Point
    ) -> Unit,
    private val dropListener: (
        item: ScheduleEditTimeItem,
        selectedDay: Int,
        weekNumber: WeekNumber,
        pairNumber: Int
    ) -> Unit
) {
    val itemCount: Int
        get() = scheduleTimeList.size

    /**
     * Reused by contains so that frequent drag-location events do not allocate a new Rect each
     * time.
     */
    private val tempRect = Rect()

    fun createItemView(parent: ViewGroup) = ScheduleEditItemView(parent.context)

    /**
     * Every listener is replaced on each call, so a reused view reports the slot at its new
     * position; the same view is returned.
     */
    fun bindItemView(itemView: ScheduleEditItemView, position: Int): ScheduleEditItemView {

        val time = scheduleTimeList[position]

        // Highlights the free week slots while dragging and reports the slot an item is dropped on
        itemView.setOnDragListener { _, event ->
            when (event.action) {
                // Event coordinates are local to itemView and are tested against child hit rects;
                // the branch is picked by which weeks of this slot already hold an item.
                DragEvent.ACTION_DRAG_LOCATION -> {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    // Only the first week is filled, so only the second card can become a target;
                    // with the pointer over it, the second card switches to the target state, and
                    // moving off restores the default state.
                    if (time.firstWeekItem != null && time.secondWeekItem == null) {
                        if (itemView.secondWeekLayout.contains(x, y)) {
                            itemView.setTargetStateForCommon(WeekNumber.SECOND)
                        } else {
                            itemView.setDefaultStateForCommon(WeekNumber.SECOND)
                        }
                    } else if (time.firstWeekItem == null && time.secondWeekItem != null) {
                        if (itemView.firstWeekLayout.contains(x, y)) {
                            itemView.setTargetStateForCommon(WeekNumber.FIRST)
                        } else {
                            itemView.setDefaultStateForCommon(WeekNumber.FIRST)
                        }

                    } else {
                        if (itemView.firstWeekTargetLayout.contains(x, y)) {
                            itemView.setTargetStateForWeek(WeekNumber.FIRST)
                        } else if (itemView.secondWeekTargetLayout.contains(x, y)) {
                            itemView.setTargetStateForWeek(WeekNumber.SECOND)
                        } else if (itemView.bothWeekTargetLayout.contains(x, y)) {
                            itemView.setTargetStateForWeek(WeekNumber.BOTH)
                        }
                    }

                }
                DragEvent.ACTION_DROP -> {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    val dragItemData = event.localState as ScheduleEditDragItemData

                    // Drops are handled only on rows of the selected day; the targets are hidden
                    // first so the row returns to its plain look whether or not the drop lands on
                    // one.
                    if (getSelectedDay() == time.day) {
                        itemView.hideCommonTarget()
                        itemView.secondWeekLayout.targetLayout.hide()
                        itemView.firstWeekLayout.targetLayout.hide()
                        // These are the same occupancy cases as for location events; when both
                        // weeks are filled no branch matches and no callback is made.
                        if (time.firstWeekItem != null && time.secondWeekItem == null) {
                            if (itemView.secondWeekLayout.contains(x, y)) {
                                dropListener(
                                    dragItemData.item,
                                    time.day,
                                    WeekNumber.SECOND,
                                    time.pairNumber
                                )
                            }
                        } else if (time.firstWeekItem == null && time.secondWeekItem != null) {
                            if (itemView.firstWeekLayout.contains(x, y)) {
                                dropListener(
                                    dragItemData.item,
                                    time.day,
                                    WeekNumber.FIRST,
                                    time.pairNumber
                                )
                            }
                        } else if (time.firstWeekItem == null && time.secondWeekItem == null) {
                            // For example, if both weeks are empty and the drop lands in
                            // bothWeekTargetLayout, dropListener receives (item, day, BOTH,
                            // pairNumber).
                            if (itemView.firstWeekTargetLayout.contains(x, y)) {
                                dropListener(
                                    dragItemData.item,
                                    time.day,
                                    WeekNumber.FIRST,
                                    time.pairNumber
                                )
                            } else if (itemView.secondWeekTargetLayout.contains(x, y)) {
                                dropListener(
                                    dragItemData.item,
                                    time.day,
                                    WeekNumber.SECOND,
                                    time.pairNumber
                                )
                            } else if (itemView.bothWeekTargetLayout.contains(x, y)) {
                                dropListener(
                                    dragItemData.item,
                                    time.day,
                                    WeekNumber.BOTH,
                                    time.pairNumber
                                )
                            }
                        }
                    }
                }
                // Clears every highlight on this row when the drag finishes, wherever the item was
                // released.
                DragEvent.ACTION_DRAG_ENDED -> {
                    itemView.hideCommonTarget()
                    itemView.secondWeekLayout.targetLayout.hide()
                    itemView.firstWeekLayout.targetLayout.hide()
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    val dragItemData = event.localState as ScheduleEditDragItemData
                    // Hiding is skipped when the dragged view is one of this row's own week cards,
                    // compared with !=.
                    if (
                        dragItemData.view.get() != itemView.firstWeekLayout
                        && dragItemData.view.get() != itemView.secondWeekLayout
                    ) {
                        itemView.hideWeekTarget(WeekNumber.FIRST)
                        itemView.hideWeekTarget(WeekNumber.SECOND)
                        itemView.hideCommonTarget()
                    }
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    if (getSelectedDay() == time.day) {
                        val dragItemData = event.localState as ScheduleEditDragItemData
                        if (
                            dragItemData.view.get() != itemView.firstWeekLayout
                            || dragItemData.view.get() != itemView.secondWeekLayout
                        ) {
                            // If one week is filled, the other week's target is shown; if both are
                            // empty, the common target with its three areas is shown; if both are
                            // filled, nothing is shown.
                            if (time.firstWeekItem != null && time.secondWeekItem == null) {
                                itemView.showWeekTarget(WeekNumber.SECOND)
                            } else if (time.firstWeekItem == null && time.secondWeekItem != null) {
                                itemView.showWeekTarget(WeekNumber.FIRST)
                            } else if (time.firstWeekItem == null && time.secondWeekItem == null) {
                                itemView.showCommonTarget()
                            }
                        }

                    }
                }
            }
            // Returning true for every action, including drag start, keeps this row receiving the
            // rest of the drag's events.
            true
        }

        // For example, a start of "08:30" and an end of "10:00" give "08:30 - 10:00".
        itemView.timeRangeText.text = time.timeStart + " - " + time.timeEnd
        itemView.firstWeekLayout.apply {
            bind(time.firstWeekItem)
            setOnClickListener { clickListener(ScheduleEditTimeItem(time, WeekNumber.FIRST)) }
            // The card and its lastTouchPoint are passed on; returning true consumes the long
            // press, so no click fires after it.
            setOnLongClickListener {
                longClickListener(
                    ScheduleEditTimeItem(time, WeekNumber.FIRST),
                    this@apply,
                    this@apply.lastTouchPoint
                )
                true
            }
        }
        itemView.secondWeekLayout.apply {
            bind(time.secondWeekItem)
            setOnClickListener { clickListener(ScheduleEditTimeItem(time, WeekNumber.SECOND)) }
            setOnLongClickListener {
                longClickListener(
                    ScheduleEditTimeItem(time, WeekNumber.SECOND),
                    this@apply,
                    this@apply.lastTouchPoint
                )
                true
            }
        }
        return itemView
    }

    /**
     * Because views are reused, translationZ and visibility are reset on every bind. Empty cards
     * get no state list animator, while filled cards load card_drag_shadow.
     */
    private fun ScheduleEditItemView.WeekView.bind(item: ScheduleStudentDayItem?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            translationZ = 0f
        }
        this.visibility = View.VISIBLE
        if (item == null) {
            this.emptyLayout.visibility = View.VISIBLE
            this.itemLayout.visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                this.stateListAnimator = null
            }
        } else {
            this.emptyLayout.visibility = View.GONE
            this.itemLayout.visibility = View.VISIBLE
            this.subjectText.text = item.subjectName

            // With exactly one event, the room text is room/building (for example "101/2"), and
            // the lecturer line is hidden when the name is blank.
            if (item.schedule.size == 1) {
                val event = item.schedule.first()
                this.roomText.text = event.room + "/" + event.building
                if (event.lecturerFullName.isBlank()) {
                    this.objectNameText.visibility = View.GONE
                } else {
                    this.objectNameText.visibility = View.VISIBLE
                    this.objectNameText.text = event.lecturerFullName
                }
            } else {
                // With several events, the room field is cleared and each event becomes "lecturer
                // - room/building", with a line feed only between entries: three events give three
                // lines. An empty schedule also lands here and appends nothing.
                this.roomText.text = ""
                this.objectNameText.visibility = View.VISIBLE
                this.objectNameText.buildText {
                    item.schedule.forEachIndexed { index, event ->
                        append(event.lecturerFullName)
                        append(" - ")
                        append(event.room + "/" + event.building)
                        if (index != item.schedule.size - 1) {
                            append(1.lineFeed())
                        }
                    }
                }
            }

            this.eventTypeText.text = item.eventType
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                    this.context,
                    R.anim.card_drag_shadow
                )
            }
        }
    }

    // Hit test in the parent's coordinate space
    private fun View.contains(x: Int, y: Int): Boolean {
        // getHitRect fills tempRect with this view's bounds in its parent's coordinates, including
        // any transforms.
        getHitRect(tempRect)
        return tempRect.contains(x, y)
    }
}
