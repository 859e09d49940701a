/*
 * Supplies the dialog's firstNameEdit view on demand by looking it up in a shared Ref.ObjectRef
 * holder each time it is invoked. Because the lookup is deferred, the holder can be filled after
 * this object is built, as long as it is filled before anything calls it. Its () -> EditText type
 * fits the nextEditGetter parameter of NextImeActionHandler.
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
 * Receives the same constructor list as the other getters here. The Ref.ObjectRef arguments are
 * shared holders, not snapshots, so assignments made through them by other code are visible to
 * this object.
 */
internal class FirstNameEditGetter(private val rowHeight: Int,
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
        // Fetched at call time rather than stored at construction, which is what lets the view be
        // created later.
        val element = firstNameEdit.element
        // An empty holder makes the call throw UninitializedPropertyAccessException with the name
        // firstNameEdit, so callers never receive null.
        if (element == null) {
            Intrinsics.throwUninitializedPropertyAccessException("firstNameEdit")
        }
        // After firstNameEdit.element is set to a view, every call returns that view, and a
        // reassignment switches all later calls to the new one.
        return element
    }
}
