/*
 * Builds and shows a modal dialog for editing one student schedule entry: subject, room, building,
 * the lecturer's three names, the event type and the week. The form is built in code with Anko
 * inside an AlertDialog builder, prefilled from the show arguments, and read back when Save is
 * pressed. The values go to saveListener in a fixed order, while Delete passes the item to
 * deleteListener. The single dialog field tracks the currently shown dialog so that a repeated
 * show or a hide closes it first.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.Controller

import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.appcompat.v7.tintedRadioButton
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.radioGroup
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.drawable.NoneDrawable
import ru.welvador.presentation.drawable.RoundOutlineDrawable
import ru.welvador.presentation.drawable.SegmentedButtonBackgroundDrawable
import ru.welvador.presentation.extension.applyCapSentences
import ru.welvador.presentation.extension.applyCapWords
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import ru.welvador.presentation.viewmodel.EventType

/**
 * Holds at most one open dialog at a time. Each show call dismisses the previous one before
 * building a new one.
 */
class EditStudentScheduleDialog {
    /**
     * Set only after the new dialog is shown, and cleared by hide. It stays null until the first
     * successful show.
     */
    private var dialog: DialogInterface? = null

    /**
     * The initial field values come from the string arguments. The caller's item and isNew flag
     * are passed back unchanged to saveListener. The listener receives its strings in the order
     * subject, room, building, first name, middle name, last name, then the event type name and
     * the selected WeekNumber.
     */
    fun show(
        controller: Controller,
        item: ScheduleEditTimeItem,
        isNew: Boolean,
        subject: String,
        room: String,
        building: String,
        lecturerFirstName: String,
        lecturerMiddleName: String,
        lecturerLastName: String,
        eventTypeName: String,
        weekNumber: WeekNumber,
        saveListener: (ScheduleEditTimeItem, Boolean, String, String, String, String, String, String, String, WeekNumber) -> Unit,
        deleteListener: (ScheduleEditTimeItem) -> Unit
    ) {
        // Converted once so that the radio group below can preselect the matching type. The name
        // is later rebuilt from the checked button rather than returned as given.
        val actualEventType = EventType.valueOfFromTypeName(eventTypeName)

        // Closes any dialog this instance is still showing, so two editors are never stacked when
        // show is called again.
        dialog?.dismiss()
        // If the controller is not attached to an activity, no dialog is built and neither
        // listener can fire.
        controller.activity?.let { activity ->
            AlertDialog.Builder(activity, R.style.AppTheme_Dialog).apply {
                // These lateinit references are assigned inside the layout lambdas, which run
                // synchronously while contentView is built. They are therefore set before the
                // setText and check calls below. Reading one earlier would throw.
                lateinit var subjectEdit: EditText
                lateinit var roomEdit: EditText
                lateinit var buildingEdit: EditText
                lateinit var firstNameEdit: EditText
                lateinit var middleNameEdit: EditText
                lateinit var lastNameEdit: EditText
                lateinit var eventTypeRadioGroup: RadioGroup
                lateinit var weekNumberRadioGroup: RadioGroup

                // For example, a start of 08:30 and an end of 10:00 give "08:30-10:00".
                val time =
                    "${item.scheduleEditTime.timeStart}-${item.scheduleEditTime.timeEnd}"
                // The day field is used directly as an index into the days array. A value outside
                // the array's bounds throws here.
                val day = context.resources.getStringArray(R.array.schedule_days)[item.scheduleEditTime.day]
                // The exhaustive when gives each WeekNumber its caption. Adding an enum value
                // forces a new branch here and in the radio mappings below.
                val weekNumberName = context.getString(when (weekNumber) {
                    WeekNumber.FIRST -> R.string.schedule_first_week
                    WeekNumber.SECOND -> R.string.schedule_second_week
                    WeekNumber.BOTH -> R.string.schedule_both_week
                })
                // Produces a title such as "08:30-10:00, <day name>, <week caption>". It reflects
                // the week passed in, not a later radio choice.
                setTitle("$time, $day, $weekNumberName")
                // The whole form sits in a scroll view so it stays reachable when the keyboard
                // shrinks the window. See the soft input mode set below.
                val contentView = context.scrollView {
                    isVerticalScrollBarEnabled = true
                    // h is the 40dp pixel height shared by every text field. d is the 1dp
                    // thickness of the divider views.
                    val h = dip(40)
                    val d = dip(1)
                    verticalLayout {
                        // Shared by both segmented radio rows, so the rows and their buttons keep
                        // the same height, colors, corner radius and caption size.
                        val groupItemHeight = dip(32)
                        val colorBackground = ContextCompat.getColor(context, R.color.background)
                        val colorInactiveText = ContextCompat.getColor(context, R.color.segmented_radio_button)
                        val colorActiveText = ContextCompat.getColor(context, R.color.segmented_radio_button)
                        val colorActiveBackground = ContextCompat.getColor(context, R.color.onPrimary)
                        val cornersRadius = dip(5).toFloat()
                        val textSize = dip(10).toFloat()
                        // Spaces the first field away from the dialog title.
                        topPadding = dimen(R.dimen.padding_vertical)

                        textInputLayout {
                            textInputEditText {
                                // Each field stores itself into its lateinit reference so it can
                                // be prefilled and read after the builder finishes.
                                subjectEdit = this
                                layoutParams = LinearLayout.LayoutParams(matchParent, h)
                                hintResource = R.string.schedule_editor_subject
                                textSizeDimen = R.dimen.text_normal
                                // The getter lambda defers lookup of roomEdit, which is not
                                // assigned yet at this point. It is only invoked when the IME Next
                                // action fires.
                                applyNextImeAction { roomEdit }
                                applyCapWords()
                            }
                        }.lparams(width = matchParent, height = wrapContent)
                        // A 1dp divider line below the subject field. It stands in for the
                        // EditText underlines removed at the end of the layout.
                        view {
                            backgroundResource = R.color.background_dark
                        }.lparams(width = matchParent, height = d)
                        // Room and building share one row. Width 0 with weight 1 gives each half
                        // of the width.
                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            textInputLayout {
                                textInputEditText {
                                    roomEdit = this
                                    layoutParams = LinearLayout.LayoutParams(matchParent, h)
                                    hintResource = R.string.schedule_editor_room
                                    textSizeDimen = R.dimen.text_normal
                                    applyNextImeAction { buildingEdit }
                                    applyCapWords()
                                }
                            }.lparams(width = 0, height = wrapContent, weight = 1f)
                            textInputLayout {
                                textInputEditText {
                                    buildingEdit = this
                                    layoutParams = LinearLayout.LayoutParams(matchParent, h)
                                    hintResource = R.string.schedule_editor_building
                                    textSizeDimen = R.dimen.text_normal
                                    // Next jumps from building to the last name field, matching
                                    // the visual order of last, first and middle name below.
                                    applyNextImeAction { lastNameEdit }
                                    applyCapWords()
                                }
                            }.lparams(width = 0, height = wrapContent, weight = 1f)
                        }.lparams(width = matchParent, height = wrapContent)
                        view {
                            backgroundResource = R.color.background_dark
                        }.lparams(width = matchParent, height = d)
                        // Lecturer names are laid out last, first, middle, which differs from the
                        // order of the show parameters.
                        textInputLayout {
                            textInputEditText {
                                lastNameEdit = this
                                layoutParams = LinearLayout.LayoutParams(matchParent, h)
                                hintResource = R.string.schedule_editor_lecturer_last_name
                                textSizeDimen = R.dimen.text_normal
                                applyNextImeAction { firstNameEdit }
                                applyCapWords()
                            }
                        }.lparams(width = matchParent, height = wrapContent)
                        view {
                            backgroundResource = R.color.background_dark
                        }.lparams(width = matchParent, height = d)
                        textInputLayout {
                            textInputEditText {
                                firstNameEdit = this
                                layoutParams = LinearLayout.LayoutParams(matchParent, h)
                                hintResource = R.string.schedule_editor_lecturer_first_name
                                textSizeDimen = R.dimen.text_normal
                                // First name hands focus to middle name. That field ends the Next
                                // chain.
                                applyNextImeAction { middleNameEdit }
                                applyCapWords()
                            }
                        }.lparams(width = matchParent, height = wrapContent)
                        view {
                            backgroundResource = R.color.background_dark
                        }.lparams(width = matchParent, height = d)
                        textInputLayout {
                            textInputEditText {
                                middleNameEdit = this
                                layoutParams = LinearLayout.LayoutParams(matchParent, h)
                                hintResource = R.string.schedule_editor_lecturer_middle_name
                                textSizeDimen = R.dimen.text_normal
                                // The last field offers Done instead of Next and has no custom
                                // action listener, so the keyboard's default handling applies.
                                imeOptions = EditorInfo.IME_ACTION_DONE
                                // Uses sentence capitalization, unlike the other fields, which use
                                // word capitalization.
                                applyCapSentences()
                            }
                        }.lparams(width = matchParent, height = wrapContent)
                        view {
                            backgroundResource = R.color.background_dark
                        }.lparams(width = matchParent, height = d)
                        // Three equally weighted buttons form a segmented control. Its id values
                        // are the keys used both to preselect a type and to read it back on save.
                        radioGroup {
                            id = R.id.schedule_editor_event_type_group
                            eventTypeRadioGroup = this
                            orientation = LinearLayout.HORIZONTAL
                            // The outline is drawn with a stroke width of 1dp, converted to
                            // pixels.
                            background = RoundOutlineDrawable(colorInactiveText, dip(1).toFloat(), cornersRadius)
                            tintedRadioButton {
                                id = R.id.schedule_editor_event_type_lecture
                                val caption = context.getString(R.string.schedule_event_type_lecture).uppercase()
                                // The gravity argument tells each drawable its position in the
                                // row: LEFT for the first segment, CENTER for the middle and RIGHT
                                // for the last.
                                background = SegmentedButtonBackgroundDrawable(caption,
                                    Gravity.LEFT,
                                    colorBackground,
                                    colorInactiveText,
                                    colorActiveText,
                                    colorActiveBackground,
                                    textSize,
                                    cornersRadius)
                                // Replaces the default radio indicator, so only the segment
                                // background shows the selection.
                                setButtonDrawable(NoneDrawable())
                            }.lparams(0, groupItemHeight, 1f)
                            tintedRadioButton {
                                id = R.id.schedule_editor_event_type_practice
                                val caption = context.getString(R.string.schedule_event_type_practice).uppercase()
                                background = SegmentedButtonBackgroundDrawable(caption,
                                    Gravity.CENTER,
                                    colorBackground,
                                    colorInactiveText,
                                    colorActiveText,
                                    colorActiveBackground,
                                    textSize,
                                    cornersRadius)
                                setButtonDrawable(NoneDrawable())
                            }.lparams(0, groupItemHeight, 1f)
                            tintedRadioButton {
                                id = R.id.schedule_editor_event_type_laboratory
                                val caption = context.getString(R.string.schedule_event_type_laboratory).uppercase()
                                background = SegmentedButtonBackgroundDrawable(caption,
                                    Gravity.RIGHT,
                                    colorBackground,
                                    colorInactiveText,
                                    colorActiveText,
                                    colorActiveBackground,
                                    textSize,
                                    cornersRadius)
                                setButtonDrawable(NoneDrawable())
                            }.lparams(0, groupItemHeight, 1f)
                        }.lparams(width = matchParent, height = groupItemHeight) {
                            topMargin = dimen(R.dimen.padding_vertical)
                            horizontalMargin = dimen(R.dimen.padding_horizontal)
                        }
                        // The week control has the same structure as the event type row, with one
                        // button for each WeekNumber.
                        radioGroup {
                            id = R.id.schedule_editor_week_number_group
                            weekNumberRadioGroup = this
                            orientation = LinearLayout.HORIZONTAL
                            background = RoundOutlineDrawable(colorInactiveText, dip(1).toFloat(), cornersRadius)
                            // The week can only be changed when the other week's slot is free
                            visibility =
                                if ((weekNumber == WeekNumber.FIRST && item.scheduleEditTime.secondWeekItem == null) ||
                                    (weekNumber == WeekNumber.SECOND && item.scheduleEditTime.firstWeekItem == null) ||
                                    (weekNumber == WeekNumber.BOTH)) View.VISIBLE else View.GONE
                            // Even when this row is GONE, the button for the incoming weekNumber
                            // is still checked below. Save therefore returns the week unchanged.
                            // For example, with FIRST and an occupied second-week slot, Save
                            // reports FIRST.
                            tintedRadioButton {
                                id = R.id.schedule_editor_week_number_first
                                val caption = context.getString(R.string.schedule_first_week).uppercase()
                                background = SegmentedButtonBackgroundDrawable(caption,
                                    Gravity.LEFT,
                                    colorBackground,
                                    colorInactiveText,
                                    colorActiveText,
                                    colorActiveBackground,
                                    textSize,
                                    cornersRadius)
                                setButtonDrawable(NoneDrawable())
                            }.lparams(0, groupItemHeight, 1f)
                            tintedRadioButton {
                                id = R.id.schedule_editor_week_number_second
                                val caption = context.getString(R.string.schedule_second_week).uppercase()
                                background = SegmentedButtonBackgroundDrawable(caption,
                                    Gravity.CENTER,
                                    colorBackground,
                                    colorInactiveText,
                                    colorActiveText,
                                    colorActiveBackground,
                                    textSize,
                                    cornersRadius)
                                setButtonDrawable(NoneDrawable())
                            }.lparams(0, groupItemHeight, 1f)
                            tintedRadioButton {
                                id = R.id.schedule_editor_week_number_both
                                val caption = context.getString(R.string.schedule_both_week).uppercase()
                                background = SegmentedButtonBackgroundDrawable(caption,
                                    Gravity.RIGHT,
                                    colorBackground,
                                    colorInactiveText,
                                    colorActiveText,
                                    colorActiveBackground,
                                    textSize,
                                    cornersRadius)
                                setButtonDrawable(NoneDrawable())
                            }.lparams(0, groupItemHeight, 1f)
                        }.lparams(width = matchParent, height = groupItemHeight) {
                            topMargin = dimen(R.dimen.padding_vertical)
                            horizontalMargin = dimen(R.dimen.padding_horizontal)
                        }
                        // Red-styled delete button, shown only for existing items
                        ankoView({ ctx ->
                            AppCompatButton(ContextThemeWrapper(ctx, R.style.AppTheme_Button_Red), null, R.attr.redButtonStyle)
                        }, theme = 0) {
                            // For a new item the button is GONE, so deleteListener can only fire
                            // for an existing entry.
                            setText(R.string.schedule_editor_delete)
                            visibility = if (isNew) View.GONE else View.VISIBLE
                            setOnClickListener {
                                // The delete click reports the item, then closes the dialog.
                                deleteListener.invoke(item)
                                // Qualified with the outer class because hide is also a member
                                // name inside the button's receiver scope. Calling it clears the
                                // stored dialog reference.
                                this@EditStudentScheduleDialog.hide()
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            topMargin = dimen(R.dimen.padding_vertical)
                            horizontalMargin = dimen(R.dimen.padding_horizontal)
                        }
                    }.applyRecursively { child ->
                        // Fields are separated by divider views instead of their own underline
                        if (child is EditText) child.background = null
                    }
                }
                // Field values are filled only after the view tree exists and every lateinit
                // reference has been assigned.
                setView(contentView)
                // EDITABLE keeps the text as an Editable buffer that the user can change.
                subjectEdit.setText(subject, TextView.BufferType.EDITABLE)
                roomEdit.setText(room, TextView.BufferType.EDITABLE)
                buildingEdit.setText(building, TextView.BufferType.EDITABLE)
                firstNameEdit.setText(lecturerFirstName, TextView.BufferType.EDITABLE)
                middleNameEdit.setText(lecturerMiddleName, TextView.BufferType.EDITABLE)
                lastNameEdit.setText(lecturerLastName, TextView.BufferType.EDITABLE)
                // Preselects the segment that matches the incoming event type, so the group never
                // starts with nothing checked.
                eventTypeRadioGroup.check(when(actualEventType) {
                    EventType.LECTURE -> R.id.schedule_editor_event_type_lecture
                    EventType.PRACTICE -> R.id.schedule_editor_event_type_practice
                    EventType.LABORATORY -> R.id.schedule_editor_event_type_laboratory
                })
                weekNumberRadioGroup.check(when(weekNumber) {
                    WeekNumber.FIRST -> R.id.schedule_editor_week_number_first
                    WeekNumber.SECOND -> R.id.schedule_editor_week_number_second
                    WeekNumber.BOTH -> R.id.schedule_editor_week_number_both
                })
                // AlertDialog closes itself after this click. The listener only reads the current
                // field texts and radio selections.
                setPositiveButton(R.string.schedule_editor_save) { _, _ ->
                    saveListener.invoke(
                        item,
                        isNew,
                        subjectEdit.text.toString(),
                        roomEdit.text.toString(),
                        buildingEdit.text.toString(),
                        firstNameEdit.text.toString(),
                        middleNameEdit.text.toString(),
                        lastNameEdit.text.toString(),
                        when(eventTypeRadioGroup.checkedRadioButtonId) {
                            // If no known id is checked, the type falls back to LECTURE.
                            R.id.schedule_editor_event_type_lecture -> EventType.LECTURE
                            R.id.schedule_editor_event_type_practice -> EventType.PRACTICE
                            R.id.schedule_editor_event_type_laboratory -> EventType.LABORATORY
                            else -> EventType.LECTURE
                        }.typeName,
                        when(weekNumberRadioGroup.checkedRadioButtonId) {
                            // If no known id is checked, the week falls back to FIRST.
                            R.id.schedule_editor_week_number_first -> WeekNumber.FIRST
                            R.id.schedule_editor_week_number_second -> WeekNumber.SECOND
                            R.id.schedule_editor_week_number_both -> WeekNumber.BOTH
                            else -> WeekNumber.FIRST
                        })
                }
                // An empty handler still adds a Cancel button. Pressing it only closes the dialog.
                setNegativeButton(R.string.schedule_editor_cancel) { _, _ -> }
            }.create().apply {
                // Resizes the window when the keyboard opens, so the scroll view can bring hidden
                // fields into view.
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                show()
                // Stored after show, so a later show or hide dismisses exactly this dialog.
                this@EditStudentScheduleDialog.dialog = this
            }
        }
    }

    /**
     * Safe to call when nothing is shown, because the dismiss call is skipped on a null reference.
     * Afterwards the instance holds no dialog.
     */
    fun hide() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Takes a supplier rather than an EditText because the target field may not have been created
     * yet when the current one is built. The supplier is evaluated only on the Next action.
     */
    private fun EditText.applyNextImeAction(nextEditGetter: () -> EditText) {
        imeOptions = EditorInfo.IME_ACTION_NEXT
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Returning true consumes the action, so the keyboard does not also run its
                // default Next handling. Other actions return false and fall through to the
                // default.
                nextEditGetter.invoke().requestFocus()
                true
            } else false
        }
    }
}
