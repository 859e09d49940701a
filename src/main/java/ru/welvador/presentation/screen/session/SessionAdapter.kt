/*
 * Adapts a list of session terms to a sticky-header RecyclerView, with one section per term. The
 * section header shows the term number, a "current" suffix and an exam count. The items below it
 * are that term's events. Student and lecturer terms take separate branches in the count and bind
 * methods. Only student items may merge several schedule events into one row. Tapping a header
 * passes its section index to the supplied callback.
 */
package ru.welvador.presentation.screen.session

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.zakariya.stickyheaders.SectioningAdapter
import ru.welvador.R
import ru.welvador.domain.model.LecturerSessionEvent
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.lecturerFullName
import ru.welvador.extensions.toRightTimeString
import ru.welvador.presentation.extension.buildText
import ru.welvador.presentation.extension.lineFeed
import ru.welvador.presentation.screen.schedule.ScheduleDayItemView
import ru.welvador.presentation.screen.schedule.ScheduleItemView
import ru.welvador.presentation.viewmodel.SessionStudentDayItem
import ru.welvador.presentation.viewmodel.SessionTerm

class SessionAdapter(
    private val termsList: List<SessionTerm>,
    private val termPressedListener: (Int) -> Unit
) :
    SectioningAdapter() {

    /**
     * Created once and reused by every item bind. It prints the day of month and the full month
     * name in the device's default locale.
     */
    private val eventDateFormat = SimpleDateFormat("dd MMMM", Locale.getDefault())

    override fun getNumberOfSections(): Int = termsList.size

    /**
     * The `when` has no else branch, so every SessionTerm must be either Student or Lecturer. Each
     * item in a section is one element of that term's items list.
     */
    override fun getNumberOfItemsInSection(sectionIndex: Int): Int =
        when (val term: SessionTerm = termsList[sectionIndex]) {
            is SessionTerm.Student -> term.items.size
            is SessionTerm.Lecturer -> term.items.size
        }

    override fun onCreateHeaderViewHolder(
        parent: ViewGroup,
        headerUserType: Int
    ): SessionTermViewHolder = SessionTermViewHolder(ScheduleDayItemView(parent.context))

    override fun onCreateItemViewHolder(
        parent: ViewGroup,
        itemUserType: Int
    ): SessionItemViewHolder = SessionItemViewHolder(ScheduleItemView(parent.context))

    override fun onBindHeaderViewHolder(
        viewHolder: HeaderViewHolder,
        sectionIndex: Int,
        headerUserType: Int
    ) {
        // Only holders built by onCreateHeaderViewHolder are bound. Any other header holder is
        // left untouched.
        if (viewHolder is SessionTermViewHolder) {
            val term: SessionTerm = termsList[sectionIndex]

            when (term) {
                is SessionTerm.Student -> {
                    val termNumber = term.termNumber
                    // Counts only the items whose eventType equals this exact literal, compared
                    // case-sensitively. Other event types in the term do not add to the header
                    // count.
                    val exams = term.items.count { it.eventType == "экзамен" }

                    // The term number is formatted into session_term, followed by a space and then
                    // the current-term postfix. When isCurrent.value is false, the postfix is an
                    // empty string. The value is read at bind time, so a later change shows only
                    // after the header is rebound.
                    viewHolder.view.dayText.text =
                        String.format(
                            viewHolder.view.context.getString(R.string.session_term),
                            termNumber
                        ) + " " + if (term.isCurrent.value)
                            viewHolder.view.context.getString(R.string.session_current_postfix) else ""
                    // The exam count is used twice: first to pick the plural form, then as the
                    // format argument. For example, with two exams the plural form for 2 is chosen
                    // and 2 is substituted into it.
                    viewHolder.view.pairCountText.text = String.format(
                        viewHolder.view.context.resources.getQuantityString(
                            R.plurals.session_exams_count,
                            exams
                        ), exams
                    )
                    // The listener is replaced on every bind. A recycled header therefore reports
                    // the section it currently shows, not the one it was created for.
                    viewHolder.view.setOnClickListener {
                        termPressedListener(sectionIndex)
                    }


                }
                is SessionTerm.Lecturer -> {
                    val termNumber = term.termNumber
                    val exams = term.items.count { it.eventType == "экзамен" }

                    viewHolder.view.dayText.text =
                        String.format(
                            viewHolder.view.context.getString(R.string.session_term),
                            termNumber
                        ) + " " + if (term.isCurrent.value)
                            viewHolder.view.context.getString(R.string.session_current_postfix) else ""
                    viewHolder.view.pairCountText.text = String.format(
                        viewHolder.view.context.resources.getQuantityString(
                            R.plurals.session_exams_count,
                            exams
                        ), exams
                    )
                    viewHolder.view.setOnClickListener {
                        termPressedListener(sectionIndex)
                    }
                }
            }
        }
    }

    override fun onBindItemViewHolder(
        viewHolder: ItemViewHolder,
        sectionIndex: Int,
        itemIndex: Int,
        itemUserType: Int
    ) {
        if (viewHolder is SessionItemViewHolder) {
            val term: SessionTerm = termsList[sectionIndex]

            when (term) {
                is SessionTerm.Student -> {
                    // A student item is a day entry whose schedule may hold several events for the
                    // same subject and time slot.
                    val item: SessionStudentDayItem = term.items[itemIndex]
                    viewHolder.view.timeDateText.text =
                        "${eventDateFormat.format(Date(item.eventDate))} ${item.timeStart} - ${item.timeEnd}"
                    viewHolder.view.subjectText.text = item.subjectName
                    // With exactly one event, the room/building pair goes into roomText. The
                    // lecturer line is shown only when the name is not blank.
                    if (item.schedule.size == 1) {
                        val event: StudentSessionEvent =
                            item.schedule.first() as StudentSessionEvent
                        viewHolder.view.roomText.text = "${event.room}/${event.building}"

                        if (event.lecturerFullName.isBlank())
                            // Visibility is set in both branches because recycled views keep the
                            // state of their last bind.
                            viewHolder.view.objectNameText.visibility = View.GONE
                        else {
                            viewHolder.view.objectNameText.visibility = View.VISIBLE
                            viewHolder.view.objectNameText.text = event.lecturerFullName
                        }
                    } else {
                        // With zero or several events, roomText is cleared and every event gets
                        // its own line in objectNameText. For two events the text is "lecturer -
                        // room/building", a line feed, then the second line. With an empty
                        // schedule the text ends up empty.
                        viewHolder.view.roomText.text = ""
                        viewHolder.view.objectNameText.visibility = View.VISIBLE
                        viewHolder.view.objectNameText.buildText {
                            item.schedule.forEachIndexed { index, event ->
                                event as StudentSessionEvent
                                append(event.lecturerFullName)
                                append(" - ")
                                append("${event.room}/${event.building}")
                                if (index != item.schedule.size - 1) {
                                    lineFeed()
                                }
                            }
                        }
                    }
                    viewHolder.view.eventTypeText.text = item.eventType
                }
                is SessionTerm.Lecturer -> {
                    // A lecturer term's items are session events themselves. Their start and end
                    // times go through toRightTimeString before display.
                    val event: LecturerSessionEvent = term.items[itemIndex]
                    val timeStart = event.timeStart.toRightTimeString()
                    val timeEnd = event.timeEnd.toRightTimeString()

                    viewHolder.view.timeDateText.text =
                        "${eventDateFormat.format(Date(event.eventDate))} $timeStart - $timeEnd"

                    viewHolder.view.roomText.text = "${event.room}/${event.building}"
                    viewHolder.view.subjectText.text = event.subjectName
                    // All group names attending the event are joined with ", " into a single line.
                    viewHolder.view.objectNameText.text = event.groupNames.joinToString(", ")
                    viewHolder.view.eventTypeText.text = event.eventType
                }
            }
        }
    }

    /**
     * Every term section always gets a header, so getNumberOfSections also equals the number of
     * headers.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean = true

    class SessionTermViewHolder(
        val view: ScheduleDayItemView
    ) : HeaderViewHolder(view) {
        init {
            // Applied once when the holder is created: full width and a fixed height of 48 dp.
            itemView.layoutParams =
                RecyclerView.LayoutParams(matchParent, itemView.context.dip(48))
        }

    }

    /**
     * Keeps the typed ScheduleItemView so the bind code can reach its text fields directly.
     */
    class SessionItemViewHolder(val view: ScheduleItemView) : ItemViewHolder(view)
}
