/*
 * Gives access to the dialog's roomEdit view through a function call that reads a shared
 * Ref.ObjectRef holder at invocation time. Since nothing is captured at construction, the holder
 * can be populated later, provided a view is there before the first call. The () -> EditText type
 * lets it serve as the nextEditGetter of NextImeActionHandler.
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
 * Accepts the same holders, starting values and listeners as the other getters here. The holders
 * are shared references, so a view assigned into roomEdit elsewhere becomes visible to this
 * object.
 */
internal class RoomEditGetter(private val rowHeight: Int,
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
        // Taken from the holder on every call, so late assignments are reflected.
        val element = roomEdit.element
        // An unset holder makes the call throw UninitializedPropertyAccessException naming
        // roomEdit rather than return null.
        if (element == null) {
            Intrinsics.throwUninitializedPropertyAccessException("roomEdit")
        }
        // Example: with roomEdit.element set to a view, invoke returns that view on each call
        // until the holder is changed.
        return element
    }
}
