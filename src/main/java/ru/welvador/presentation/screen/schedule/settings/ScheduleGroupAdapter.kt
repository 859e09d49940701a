/*
 * Shows saved schedules as a sticky-header sectioned list with one section per group, a header
 * naming it as a student or lecturer section, and item rows with a styled title and subtitle. Row
 * taps, the long press and the swipe buttons report back through four callbacks as (section,
 * index) pairs, resolved from the holder's adapter position when the click happens. One binder
 * helper keyed by item name holds the swipe state of every row.
 */
package ru.welvador.presentation.screen.schedule.settings

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.textResource
import org.zakariya.stickyheaders.SectioningAdapter

import ru.welvador.R
import ru.welvador.presentation.extension.buildText
import ru.welvador.presentation.extension.lineFeed
import ru.welvador.presentation.view.SwipeRevealLayout
import ru.welvador.presentation.view.SwipeRevealViewBinderHelper
import ru.welvador.presentation.viewmodel.ScheduleTypeGroup
import ru.welvador.presentation.viewmodel.ScheduleTypeItem

class ScheduleGroupAdapter(
    private val scheduleTypeList: List<ScheduleTypeGroup>,
    private val pressedListener: (section: Int, index: Int) -> Unit,
    private val deleteListener: (section: Int, index: Int) -> Unit,
    private val updateListener: (section: Int, index: Int) -> Unit,
    private val editListener: (section: Int, index: Int) -> Unit
) : SectioningAdapter() {

    /**
     * Only one row may be swiped open at a time, and rows are registered with this helper under
     * their item name in onBindItemViewHolder.
     */
    private val viewBinderHelper = SwipeRevealViewBinderHelper().apply {
        setOpenOnlyOne(true)
    }

    /**
     * The pattern gives the day and the abbreviated month name in the device locale, and is used
     * for both the term date and the changed date in the subtitle.
     */
    private val termDateFormat = SimpleDateFormat("d MMM", Locale.getDefault())

    override fun getNumberOfSections(): Int = scheduleTypeList.size

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        return scheduleTypeList[sectionIndex].items.size
    }

    /**
     * A section with zero items gets no header, so an empty group takes up no rows at all.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return getNumberOfItemsInSection(sectionIndex) > 0
    }

    /**
     * Header rows are full width with a fixed height of 52dp.
     */
    class ScheduleGroupHolder(val view: ScheduleGroupTypeItemView) : SectioningAdapter.HeaderViewHolder(view) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                itemView.context.dip(52)
            )
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): ScheduleGroupHolder {
        return ScheduleGroupHolder(ScheduleGroupTypeItemView(parent.context))
    }

    /**
     * Item rows are full width with a fixed height of 64dp, which leaves room for the title and
     * subtitle lines.
     */
    class ScheduleItemHolder(val view: ScheduleGroupItemView) : SectioningAdapter.ItemViewHolder(view) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                itemView.context.dip(64)
            )
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): ScheduleItemHolder {
        return ScheduleItemHolder(ScheduleGroupItemView(parent.context))
    }

    /**
     * The header text comes only from the group's type; the when covers both the Student and
     * Lecturer cases.
     */
    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder, sectionIndex: Int, headerUserType: Int) {
        if (viewHolder is ScheduleGroupHolder) {
            val group = scheduleTypeList[sectionIndex]
            viewHolder.view.textResource = when(group) {
                is ScheduleTypeGroup.Student -> R.string.schedule_settings_student_schedule
                is ScheduleTypeGroup.Lecturer -> R.string.schedule_settings_lecturer_schedule
            }
        }
    }

    override fun onBindItemViewHolder(viewHolder: SectioningAdapter.ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        // Holders of any other type are left unbound.
        if (viewHolder !is ScheduleItemHolder) return
        val holder = viewHolder
        val item = scheduleTypeList[sectionIndex].items[itemIndex]

        // Binding under the item name lets a recycled view take the swipe state of the item it now
        // shows rather than of its previous item.
        viewBinderHelper.bind(holder.view as SwipeRevealLayout, item.name)

        // For a student item named "A" with study form "B" whose group is modified, the title
        // reads "A (B) *". Lecturer titles are just the name.
        holder.view.titleText.buildText {
            var title = item.name

            if (item is ScheduleTypeItem.Student) {
                title += " (${item.group.studyForm})${if (item.group.isModified.value) " *" else ""}"
            }

            val titleText = SpannableString(title)
            val textSize = holder.view.context.dimen(R.dimen.text_large)
            titleText.setSpan(AbsoluteSizeSpan(textSize), 0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val textColor = ContextCompat.getColor(holder.view.context, R.color.onSecondary)
            titleText.setSpan(ForegroundColorSpan(textColor), 0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(titleText)

            // A single line feed puts the subtitle on a second line under the title.
            append(1.lineFeed())

            var subtitle = ""

            if (item is ScheduleTypeItem.Student) {
                // The term part appears only when both the term number and the group's term date
                // are nonzero. Otherwise the subtitle stays empty and the second line is blank.
                if (item.group.termNumber != 0 && item.group.termDate != 0L) {
                    subtitle += String.format(holder.view.context.getString(R.string.schedule_settings_from_term_date_pattern), item.group.termNumber, termDateFormat.format(item.termDate))

                    // The changed date is appended after a " | " separator only when it is
                    // present.
                    if (item.group.changedDate != null) {
                        subtitle += " | ${String.format(holder.view.context.getString(R.string.schedule_settings_changed_date_pattern), termDateFormat.format(item.group.changedDate))}"
                    }
                }
            } else if (item is ScheduleTypeItem.Lecturer) {
                // Lecturer subtitles show only the department name.
                subtitle = String.format(holder.view.context.getString(R.string.schedule_settings_department_pattern), item.departmentName)
            }

            val subtitleText = SpannableString(subtitle)
            val textSize2 = holder.view.context.dimen(R.dimen.text_small)
            subtitleText.setSpan(AbsoluteSizeSpan(textSize2), 0, subtitleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val textColor2 = ContextCompat.getColor(holder.view.context, R.color.text_gray_light)
            subtitleText.setSpan(ForegroundColorSpan(textColor2), 0, subtitleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(subtitleText)
        }

        // GONE rather than INVISIBLE, so an unselected row reserves no space for the marker.
        holder.view.selectView.visibility = if (item.isSelected) View.VISIBLE else View.GONE

        // The view is made non-clickable before the callback runs, so later taps on this view do
        // not reach the listener.
        holder.view.mainView.setOnClickListener {
            holder.view.mainView.isClickable = false

            // The position is looked up at click time, so a row that has moved since binding
            // reports its current section and index.
            val section = getSectionForAdapterPosition(holder.adapterPosition)
            val index = getPositionOfItemInSection(section, holder.adapterPosition)
            pressedListener.invoke(section, index)
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        holder.view.mainView.setOnLongClickListener {
            viewBinderHelper.openLayout(item.name)
            true
        }

        // The row closes first, then the delete callback receives the row's current position.
        holder.view.deleteButton.setOnClickListener {
            viewBinderHelper.closeLayout(item.name)

            val section = getSectionForAdapterPosition(holder.adapterPosition)
            val index = getPositionOfItemInSection(section, holder.adapterPosition)
            deleteListener.invoke(section, index)
        }

        // As with delete, the row closes before the update callback is invoked.
        holder.view.updateButton.setOnClickListener {
            viewBinderHelper.closeLayout(item.name)

            val section = getSectionForAdapterPosition(holder.adapterPosition)
            val index = getPositionOfItemInSection(section, holder.adapterPosition)
            updateListener.invoke(section, index)
        }

        // The edit button is shown only for student items whose study form differs from the fixed
        // literal. In the other case the listener is cleared, so a recycled view keeps no handler
        // from an earlier item.
        holder.view.editButton.apply {
            if (item is ScheduleTypeItem.Student && item.group.studyForm != "\u0437\u0430\u043e\u0447\u043d\u0430\u044f") {
                visibility = View.VISIBLE
                setOnClickListener {
                    val section = getSectionForAdapterPosition(holder.adapterPosition)
                    val index = getPositionOfItemInSection(section, holder.adapterPosition)
                    editListener.invoke(section, index)
                }
            } else {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }
    }
}
