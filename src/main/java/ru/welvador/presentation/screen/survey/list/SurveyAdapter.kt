/*
 * Supplies a sectioned list of surveys to a RecyclerView through the sticky-header
 * SectioningAdapter: each SurveyType in the constructor list becomes one section, and its items
 * become that section's rows. Header and row holders wrap SurveyTypeItemView and SurveyItemView,
 * which are built in code, and binding fills them from the list by section and item index. Taps
 * and long presses reach the two callbacks as that same (section, item) index pair, so the caller
 * must look the survey up in the list it passed in.
 */
package ru.welvador.presentation.screen.survey.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent
import org.zakariya.stickyheaders.SectioningAdapter
import ru.welvador.R
import ru.welvador.presentation.viewmodel.SurveyType

class SurveyAdapter(
        private val surveyTypeList: List<SurveyType>,
        private val pressedListener: (Int, Int) -> Unit,
        private val longPressedListener: (Int, Int) -> Unit
) : SectioningAdapter() {

    override fun getNumberOfSections() = surveyTypeList.size

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int =
            surveyTypeList[sectionIndex].items.size

    /**
     * A section with no items gets no header, so an empty section leaves no bare title on screen.
     */
    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean =
            getNumberOfItemsInSection(sectionIndex) > 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): SurveyTypeHolder =
            SurveyTypeHolder(SurveyTypeItemView(parent.context))

    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): SurveyItemHolder =
            SurveyItemHolder(SurveyItemView(parent.context))

    override fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder, sectionIndex: Int, headerUserType: Int) {
        if (viewHolder is SurveyTypeHolder) {
            val surveyType = surveyTypeList[sectionIndex]
            // The when has no else branch, so every SurveyType subtype needs its own title string
            // here.
            viewHolder.view.text = with(viewHolder.view) {
                when (surveyType) {
                    is SurveyType.Current -> context.getString(R.string.surveys_list_current)
                    is SurveyType.Upcoming -> context.getString(R.string.surveys_list_upcoming)
                }
            }
        }
    }

    override fun onBindItemViewHolder(viewHolder: ItemViewHolder, sectionIndex: Int, itemIndex: Int, itemUserType: Int) {
        if (viewHolder is SurveyItemHolder) {
            val surveyType = surveyTypeList[sectionIndex]
            val survey = surveyType.items[itemIndex]

            viewHolder.view.apply {
                // Listeners are replaced on every bind, so a recycled view reports the indexes of
                // its current position rather than an earlier one.
                this.setOnClickListener {
                    pressedListener.invoke(sectionIndex, itemIndex)
                }

                this.setOnLongClickListener {
                    longPressedListener.invoke(sectionIndex, itemIndex)
                    // Returning true consumes the long press, so a plain click is not also
                    // reported for the same gesture.
                    true
                }

                this.surveyName.text = survey.name
                this.surveyName.textColorResource =
                        if (survey.isAvailable) R.color.onSecondary
                        else R.color.text_gray

                // The check icon goes in the end slot (third argument) only for passed surveys;
                // passing null otherwise clears an icon left over on a recycled view.
                this.surveyName.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        if (survey.isPassed) this.check else null,
                        null
                )
            }
        }
    }

    class SurveyTypeHolder(val view: SurveyTypeItemView) : HeaderViewHolder(view) {
        init {
            // Headers get a fixed 40dp height while rows wrap their content.
            itemView.layoutParams = RecyclerView.LayoutParams(matchParent, itemView.dip(40))
        }
    }

    class SurveyItemHolder(val view: SurveyItemView) : ItemViewHolder(view) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }
}
