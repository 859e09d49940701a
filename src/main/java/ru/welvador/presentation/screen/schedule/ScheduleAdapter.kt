/*
 * Feeds a sticky-header RecyclerView with a schedule, where each ScheduleDay becomes one section.
 * The section header shows the weekday name, an optional today postfix and a pluralized pair
 * count, and the section items are that day's events. Student and Lecturer days go through
 * parallel branches in every bind method, chosen by a type check on scheduleList at the bound
 * section index. The flat flag switches the header to stored day and today values and puts a date
 * in front of each item's time range. Tapping a header reports its section index to
 * dayPressedListener.
 */
package ru.welvador.presentation.screen.schedule

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.zakariya.stickyheaders.SectioningAdapter
import ru.welvador.R
import ru.welvador.domain.model.lecturerFullName
import ru.welvador.extensions.getCurrentStudyDay
import ru.welvador.extensions.toRightTimeString
import ru.welvador.presentation.extension.buildText
import ru.welvador.presentation.extension.lineFeed
import ru.welvador.presentation.viewmodel.ScheduleDay

/**
 * scheduleList is only read by index here, so sections and items always mirror its current order
 * and contents.
 */
class ScheduleAdapter(
        private val scheduleList: List<ScheduleDay>,
        private val dayPressedListener: (Int) -> Unit) : SectioningAdapter() {

    /**
     * One formatter serves every item bind; its output is cut to six characters where it is used.
     */
    private val eventDateFormat = SimpleDateFormat("dd MMM", Locale.getDefault())

    override fun getNumberOfSections(): Int {
        return scheduleList.count()
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        // Student sections count grouped event items, each of which may hold several schedule
        // entries, while Lecturer sections count raw entries, so a student header's pair count can
        // differ from its item count.
        return when (scheduleList[sectionIndex]) {
            is ScheduleDay.Student -> (scheduleList[sectionIndex] as ScheduleDay.Student).items.count()
            is ScheduleDay.Lecturer -> (scheduleList[sectionIndex] as ScheduleDay.Lecturer).schedule.count()
        }
    }

    /**
     * headerUserType is ignored, so every header uses the same view type.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): ScheduleDayViewHolder {
        val view = ScheduleDayItemView(parent.context)
        return ScheduleDayViewHolder(view)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): ScheduleItemViewHolder {
        val view = ScheduleItemView(parent.context)
        return ScheduleItemViewHolder(view)
    }

    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, sectionIndex: Int, headerUserType: Int) {
        if (viewHolder is ScheduleDayViewHolder) {
            // The current time is read once per header bind and compared field by field, so the
            // check matches only the same calendar day in the default time zone.
            val today = Calendar.getInstance()

            when (scheduleList[sectionIndex]) {
                is ScheduleDay.Student -> {
                    val item = (scheduleList[sectionIndex] as ScheduleDay.Student)
                    // day is used as an index into R.array.schedule_days, so it has to fall inside
                    // that array's bounds whether it comes from the stored value or from the date.
                    val day: Int = if(item.isFlat.value) item.day else item.date.getCurrentStudyDay()
                    val isToday: Boolean
                    if(item.isFlat.value) {
                        isToday = item.isToday.value
                    } else {
                        isToday = item.date.get(Calendar.ERA) == today.get(Calendar.ERA) &&
                        item.date.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                        item.date.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                        item.date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                    }
                    // Events with the same start time and date count as a single pair
                    val pairCount = item.items
                            .flatMap { it.schedule }
                            .groupBy { it.timeStart to it.eventDate }
                            .count()
                    // For example, entries keyed (09:00, d), (09:00, d) and (10:40, d) form two
                    // groups, giving a pairCount of 2.
                    with(viewHolder.view) {
                        // When the day is not today the text still ends with the separating space.
                        dayText.text = context.resources.getStringArray(R.array.schedule_days)[day] + ' ' + if(isToday) context.getString(R.string.schedule_today_postfix) else ""
                        // The plural form is chosen for pairCount first, and the same number is
                        // then formatted into it, e.g. 3 picks the form for three.
                        pairCountText.text = String.format(context.resources.getQuantityString(R.plurals.schedule_pair_count, pairCount), pairCount)
                        // The listener captures sectionIndex at bind time, so the header must be
                        // rebound if the section moves.
                        setOnClickListener { dayPressedListener(sectionIndex) }
                    }
                }
                is ScheduleDay.Lecturer -> {
                    val item = (scheduleList[sectionIndex] as ScheduleDay.Lecturer)
                    val day: Int = if(item.isFlat.value) item.day else item.date.getCurrentStudyDay()
                    val isToday: Boolean
                    if(item.isFlat.value) {
                        isToday = item.isToday.value
                    } else {
                        isToday = item.date.get(Calendar.ERA) == today.get(Calendar.ERA) &&
                        item.date.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                        item.date.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                        item.date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                    }
                    // Lecturer entries are counted one by one with no grouping, so two entries at
                    // the same time count as two pairs.
                    val pairCount = item.schedule
                                        .count()
                    with(viewHolder.view) {
                        dayText.text = context.resources.getStringArray(R.array.schedule_days)[day] + ' ' + if(isToday) context.getString(R.string.schedule_today_postfix) else ""
                        pairCountText.text = String.format(context.resources.getQuantityString(R.plurals.schedule_pair_count, pairCount), pairCount)
                        setOnClickListener { dayPressedListener(sectionIndex) }
                    }
                }
            }
        }
    }

    /**
     * itemUserType is ignored; every item uses ScheduleItemView.
     */
    override fun onBindItemViewHolder(viewHolder: ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        if (viewHolder is ScheduleItemViewHolder) {
            when (scheduleList[sectionIndex]) {
                is ScheduleDay.Student -> {
                    val dayItem = (scheduleList[sectionIndex] as ScheduleDay.Student)
                    val eventItem = dayItem.items[itemIndex]
                    val date = eventItem.eventDate

                    with(viewHolder.view) {
                        // The date prefix appears only for flat days whose eventDate is present,
                        // read as epoch milliseconds by Date; take(6) caps the formatted day and
                        // month, e.g. a formatted "05 sept." becomes "05 sep".
                        if(date != null && dayItem.isFlat.value) {
                            timeDateText.text = "${eventDateFormat.format(Date(date)).take(6)} ${eventItem.timeStart} - ${eventItem.timeEnd}"
                        } else {
                            timeDateText.text = "${eventItem.timeStart} - ${eventItem.timeEnd}"
                        }
                        subjectText.text = eventItem.subjectName
                        // A single entry puts its room and building in roomText; subGroupNumber 0
                        // means no subgroup, and the lecturer line is hidden when it would have no
                        // content.
                        if (eventItem.schedule.count() == 1) {
                            val scheduleItem = eventItem.schedule.first()
                            roomText.text = "${scheduleItem.room}/${scheduleItem.building}"
                            if (scheduleItem.lecturerFullName.isBlank() && scheduleItem.subGroupNumber == 0) {
                                objectNameText.visibility = View.GONE
                            } else {
                                // Visibility is set in both branches because a recycled view may
                                // still carry GONE from an earlier bind.
                                objectNameText.visibility = View.VISIBLE
                                objectNameText.buildText {
                                    append(scheduleItem.lecturerFullName)
                                    if (scheduleItem.subGroupNumber != 0) {
                                        // The schedule_sub_group string holds a format slot that
                                        // receives the subgroup number.
                                        append(" (" + String.format(context.getString(R.string.schedule_sub_group), scheduleItem.subGroupNumber) + ")")
                                    }
                                }
                            }
                        } else {
                            // With several entries each line carries its own room, so the shared
                            // room field is cleared; an empty entry list also lands here and shows
                            // an empty but visible line.
                            roomText.text = ""
                            objectNameText.visibility = View.VISIBLE
                            objectNameText.buildText {
                                eventItem.schedule.forEachIndexed { idx, scheduleItem ->
                                    append(scheduleItem.lecturerFullName)
                                    append(" - ")
                                    append("${scheduleItem.room}/${scheduleItem.building}")
                                    if (scheduleItem.subGroupNumber != 0) {
                                        append(" (" + String.format(context.getString(R.string.schedule_sub_group), scheduleItem.subGroupNumber) + ")")
                                    }
                                    // A line feed goes only between entries, so the last line has
                                    // none after it.
                                    if (idx != eventItem.schedule.count() - 1) {
                                        lineFeed()
                                    }
                                }
                            }
                        }
                        eventTypeText.text = eventItem.eventType
                    }
                }
                is ScheduleDay.Lecturer -> {
                    val dayItem = (scheduleList[sectionIndex] as ScheduleDay.Lecturer)
                    val eventItem = dayItem.schedule[itemIndex]
                    val date = eventItem.eventDate

                    with(viewHolder.view) {
                        // Lecturer times pass through toRightTimeString, whereas student times are
                        // shown as stored.
                        val timeStart = eventItem.timeStart.toRightTimeString()
                        val timeEnd = eventItem.timeEnd.toRightTimeString()
                        if(date != null && dayItem.isFlat.value) {
                            timeDateText.text = "${eventDateFormat.format(Date(date)).take(6)} ${timeStart} - ${timeEnd}"
                        } else {
                            timeDateText.text = "${timeStart} - ${timeEnd}"
                        }
                        roomText.text = "${eventItem.room}/${eventItem.building}"
                        subjectText.text = eventItem.subjectName
                        // Group names are comma-joined, and an empty list gives empty text.
                        objectNameText.text = eventItem.groupNames.joinToString(", ")
                        eventTypeText.text = eventItem.eventType
                    }
                }
            }
        }
    }

    /**
     * Every section gets a header, so each day's name and pair count stays pinned while its items
     * scroll.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    class ScheduleDayViewHolder(val view: ScheduleDayItemView) : HeaderViewHolder(view) {
        init {
            // Headers fill the parent width and have a fixed height of 48 dp converted to pixels
            // for the device.
            view.layoutParams = RecyclerView.LayoutParams(matchParent, itemView.context.dip(48))
        }
    }

    /**
     * Keeps the typed ScheduleItemView so that binding can reach its text fields directly.
     */
    class ScheduleItemViewHolder(val view: ScheduleItemView) : ItemViewHolder(view)
}
