/*
 * Resolves the dialog's lastNameEdit view lazily: each invoke reads the current content of a
 * shared Ref.ObjectRef holder. This lets the object be created before the view exists, on the
 * condition that the view is stored before the first call. Being a () -> EditText, it can be
 * handed to NextImeActionHandler as the field to focus on Next.
 */
package ru.welvador.presentation.screen.schedule.editor.dialog

import android.widget.EditText
import android.widget.RadioGroup
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import ru.welvador.presentation.viewmodel.EventType

/**
 * Constructed with the full set of dialog holders, initial values and listeners that the sibling
 * getters also take. The holders are passed by reference, so writes to them from outside reach
 * this object.
 */
internal class LastNameEditGetter(private val rowHeight: Int,
                        private val dividerHeight: Int,
                        private val subjectEdit: Ref.ObjectRef<EditText>,
                        private val roomEdit: Ref.ObjectRef<EditText>,
                        private val buildingEdit: Ref.ObjectRef<EditText>,
                        private val lastNameEdit: Ref.ObjectRef<EditText>,
                        private val firstNameEdit: Ref.ObjectRef<EditText>,
                        private val middleNameEdit: Ref.ObjectRef<EditText>,
                        private val eventTypeRadioGroup: Ref.ObjectRef<RadioGroup>,
                        private val weekNumberRadioGroup: Ref.ObjectRef<RadioGroup>,
                        private val dialog: EditStudentScheduleDialog?,
                        private val item: ScheduleEditTimeItem?,
                        private val weekNumber: WeekNumber?,
                        private val isNew: Boolean,
                        private val deleteListener: ((
                            item: ScheduleEditTimeItem?
                        ) -> Unit)?,
                        private val subject: String?,
                        private val room: String?,
                        private val building: String?,
                        private val lecturerFirstName: String?,
                        private val lecturerMiddleName: String?,
                        private val lecturerLastName: String?,
                        private val eventType: EventType?,
                        private val saveListener: ((
                            item: ScheduleEditTimeItem?,
                            weekNumber: WeekNumber,
                            isNew: Boolean,
                            subject: String,
                            room: String,
                            building: String,
                            eventType: EventType?,
                            lecturerLastName: String,
                            lecturerFirstName: String,
                            lecturerMiddleName: String
                        ) -> Unit)?) : () -> EditText {
    override fun invoke(): EditText {
        // Looked up on each invoke, so the result follows whatever the holder contains right now.
        val element = lastNameEdit.element
        // If no view has been stored, the call throws UninitializedPropertyAccessException
        // mentioning lastNameEdit instead of handing back null.
        if (element == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lastNameEdit")
        }
        // For example, storing view A and then view B in the holder makes a call after the second
        // store return B.
        return element
    }
}
