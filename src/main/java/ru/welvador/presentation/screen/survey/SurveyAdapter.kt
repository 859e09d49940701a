/*
 * Renders a survey as a sticky-header list where each question is one section: a header showing
 * its number, text and a done/undone drawable, and one item holding checkboxes, radio buttons or a
 * single text field. Answers live in the shared mutable answers list. Every input handler removes
 * the question's first Answer before adding a new one, so the list changes on each click or
 * keystroke. Headers and text containers are remembered by question id through weak references.
 * Clicks use them to update the header icon and to move focus to the next unanswered text question
 * without rebinding.
 */
package ru.welvador.presentation.screen.survey

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk15.listeners.textChangedListener
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import ru.welvador.R
import ru.welvador.domain.model.Answer
import ru.welvador.domain.model.Option
import ru.welvador.domain.model.Question
import ru.welvador.presentation.extension.hideKeyboard
import ru.welvador.presentation.extension.showKeyboard
import org.zakariya.stickyheaders.SectioningAdapter
import java.lang.ref.WeakReference
import java.util.UUID

class SurveyAdapter(
    private val questions: List<Question>,
    private val answers: MutableList<Answer>,
    private val questionPressedListener: (Int) -> Unit,
    private val onQuestionAnswered: (Int, Boolean) -> Unit,
) : SectioningAdapter() {

    /**
     * Header holders keyed by question id, filled on bind and read by changeHeaderStatus; weak
     * references let detached holders be collected, after which updates for that id do nothing.
     */
    private val headerViewHolderMap: MutableMap<String, WeakReference<QuestionViewHolder>> = mutableMapOf()
    /**
     * Question id to the LinearLayout wrapping that question's EditText; showNextQuestion focuses
     * child 0 of it.
     */
    private val editTextMap: MutableMap<String, WeakReference<LinearLayout>> = mutableMapOf()

    override fun getNumberOfSections() = questions.size

    override fun doesSectionHaveHeader(sectionIndex: Int) = true

    /**
     * One item per section, because a single item view holds every option of the question.
     */
    override fun getNumberOfItemsInSection(sectionIndex: Int) = 1

    override fun onCreateItemViewHolder(parent: ViewGroup, itemUserType: Int): OptionViewHolder {
        return OptionViewHolder(OptionItemView(parent.context))
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): QuestionViewHolder {
        return QuestionViewHolder(QuestionItemView(parent.context))
    }

    class QuestionViewHolder(val view: QuestionItemView) : SectioningAdapter.HeaderViewHolder(view)
    class OptionViewHolder(val view: OptionItemView) : SectioningAdapter.ItemViewHolder(view)

    override fun onBindItemViewHolder(
        viewHolder: SectioningAdapter.ItemViewHolder,
        sectionIndex: Int,
        itemIndex: Int,
        itemUserType: Int,
    ) {
        if (viewHolder !is OptionViewHolder) return
        val question = questions[sectionIndex]
        /**
         * Null when the question is unanswered, so the inputs start unchecked or empty.
         */
        val answer = answers.firstOrNull { it.questionId == question.id }
        val view: OptionItemView = viewHolder.view
        /**
         * Multi-select is tested before isSimple, so a question with both flags renders
         * checkboxes.
         */
        if (question.isMultiSelect) {
            // Holders are recycled, so inputs left from the previously bound question are removed
            // first.
            view.checkBoxGroup.removeAllViews()
            question.options.forEach { option ->
                view.checkBoxGroup.addView(createCheckBox(view.context, option, question, answer))
            }
            view.radioGroup.visibility = View.GONE
            view.checkBoxGroup.visibility = View.VISIBLE
            view.editText.visibility = View.GONE
        } else if (question.isSimple) {
            view.editText.removeAllViews()
            view.editText.addView(createEditText(view.context, question, answer))
            // A recycled container may still be registered under another question's id; dropping
            // that entry stops showNextQuestion from focusing a field that now shows a different
            // question.
            editTextMap.values.removeAll { it.get() === view.editText }
            editTextMap[question.id] = WeakReference(view.editText)
            view.radioGroup.visibility = View.GONE
            view.checkBoxGroup.visibility = View.GONE
            view.editText.visibility = View.VISIBLE
        } else {
            view.radioGroup.removeAllViews()
            question.options.forEachIndexed { index, option ->
                view.radioGroup.addView(createRadioButton(view.context, option, question))
                (view.radioGroup.getChildAt(index) as RadioButton).isChecked = answer?.optionIds?.contains(option.id) == true
            }
            view.radioGroup.visibility = View.VISIBLE
            view.checkBoxGroup.visibility = View.GONE
            view.editText.visibility = View.GONE
        }
    }

    override fun onBindHeaderViewHolder(
        viewHolder: SectioningAdapter.HeaderViewHolder,
        sectionIndex: Int,
        headerUserType: Int,
    ) {
        if (viewHolder !is QuestionViewHolder) return
        val question = questions[sectionIndex]
        val answer = answers.firstOrNull { it.questionId == question.id }
        val view = viewHolder.view
        // Any stored Answer counts as complete, whatever its contents.
        val drawable = if (answer != null) view.check else view.uncheck
        view.questionText.text = "${question.number}. ${question.name.trim()}"
        view.questionText.setCompoundDrawables(null, null, drawable, null)
        // The section index is reported as is, since sections map one to one onto questions.
        view.setOnClickListener {
            questionPressedListener(sectionIndex)
            view.context.hideKeyboard(view)
        }
        // Registered on every bind so later answer changes can update this header without a
        // rebind.
        headerViewHolderMap[question.id] = WeakReference(viewHolder)
    }

    private fun createColorStateList(context: Context): ColorStateList? {
        // The first matching state set wins: the first entry (negated state_checked) covers
        // unchecked, and the second covers checked.
        return ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            ),
            intArrayOf(
                ContextCompat.getColor(context, R.color.radio_button),
                ContextCompat.getColor(context, R.color.accent)
            )
        )
    }

    private fun createRadioButton(context: Context, option: Option, question: Question): AppCompatRadioButton {
        return AppCompatRadioButton(context).apply {
            text = option.name
            textColorResource = R.color.onSecondary
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
            supportButtonTintList = createColorStateList(context)
            setOnClickListener {
                // A radio choice always replaces the whole Answer with a single-option one and
                // never clears it.
                answers.firstOrNull { it.questionId == question.id }?.let { answers.remove(it) }
                answers.add(Answer(UUID.randomUUID().toString(), question.id, mutableListOf(option.id)))
                // The new Answer is already in the list, so showNextQuestion will not pick this
                // question as the next unanswered one.
                showNextQuestion(this, context, question)
                changeHeaderStatus(question.id, true)
            }
        }
    }

    private fun createCheckBox(context: Context, option: Option, question: Question, answer: Answer?): AppCompatCheckBox {
        return AppCompatCheckBox(context).apply {
            text = option.name
            textColorResource = R.color.onSecondary
            // Initial state comes from the Answer captured at bind time; later clicks read the
            // live list instead.
            isChecked = answer?.optionIds?.contains(option.id) == true
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
            topPadding = dip(5)
            supportButtonTintList = createColorStateList(context)
            setOnClickListener {
                // A text field elsewhere may still hold focus with the keyboard open.
                context.hideKeyboard(this)
                val currentAnswer = answers.firstOrNull { it.questionId == question.id }
                currentAnswer?.let { answers.remove(it) }

                // A copy of the removed answer's list. Unchecking the last option leaves it
                // empty, so no Answer is re-added and the header goes back to unchecked. For
                // example, with [a] selected, clicking a gives [] and no answer.
                val answerOptionsIds = currentAnswer?.optionIds?.toMutableList() ?: mutableListOf()
                if (answerOptionsIds.contains(option.id)) {
                    answerOptionsIds.remove(option.id)
                    if (answerOptionsIds.size != 0) {
                        answers.add(Answer(UUID.randomUUID().toString(), question.id, answerOptionsIds))
                    }
                } else {
                    answerOptionsIds.add(option.id)
                    answers.add(Answer(UUID.randomUUID().toString(), question.id, answerOptionsIds))
                }
                // For example, with [a, b] selected, clicking b gives [a], which is re-added, and
                // the header stays checked.
                changeHeaderStatus(question.id, answerOptionsIds.size != 0)
            }
        }
    }

    private fun createEditText(context: Context, question: Question, answer: Answer?): EditText {
        return EditText(context).apply {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            inputType = InputType.TYPE_CLASS_TEXT
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
            // Restored before the listener is attached, so rebinding does not rewrite the stored
            // Answer; setSelection puts the cursor at the end.
            setText(answer?.text)
            setSelection(text.length)
            textChangedListener {
                onTextChanged { text, _, _, _ ->
                    answers.firstOrNull { it.questionId == question.id }?.let { answers.remove(it) }
                    // Blank text counts as no answer. For example, typing "  " removes the Answer
                    // and the header shows unchecked.
                    if (!text.isNullOrBlank()) {
                        answers.add(Answer(UUID.randomUUID().toString(), question.id, text = text.toString()))
                    }
                    changeHeaderStatus(question.id, !text.isNullOrBlank())
                }
            }
            // The keyboard's Next action advances to the next question and consumes the event;
            // other actions fall through.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    showNextQuestion(this, context, question)
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun showNextQuestion(view: View, context: Context, question: Question) {
        // Question numbers are one-based, so number 3 is reported as position 2. The current
        // question is reported with true, and the next unanswered one with false.
        onQuestionAnswered(question.number - 1, true)
        // First question after the current one that has no answer yet
        val nextQuestion = questions.firstOrNull {
            // Only later questions are searched. For example, answering 2 while 1 and 4 are
            // unanswered and 3 is answered picks 4.
            it.number > question.number && answers.none { answer -> answer.questionId == it.id }
        }
        nextQuestion?.number?.let { onQuestionAnswered(it - 1, false) }
        view.clearFocus()
        context.hideKeyboard(view)
        if (nextQuestion?.isSimple == true) {
            context.showKeyboard()
            // Focus moves only if that question's item has been bound and its container is still
            // referenced; otherwise the chain yields null and nothing is focused.
            editTextMap[nextQuestion.id]?.get()?.getChildAt(0)?.requestFocus()
        } else {
            context.hideKeyboard(view)
        }
    }

    private fun changeHeaderStatus(id: String, isCompleted: Boolean) {
        // Does nothing when the header was never bound or its holder has been collected.
        headerViewHolderMap[id]?.get()?.let { holder ->
            val view = holder.view
            val drawable = if (isCompleted) view.check else view.uncheck
            view.questionText.setCompoundDrawables(null, null, drawable, null)
        }
    }
}
