/*
 * Hands out the dialog's buildingEdit view through a plain function call. It reads the view from a
 * shared Ref.ObjectRef holder when invoked, not when constructed. So the holder may be filled
 * after this object exists, provided that happens before the first call. Its () -> EditText shape
 * matches the nextEditGetter that NextImeActionHandler takes.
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
 * Takes the same holders, starting values and listeners as the other getters in this package.
 * Holders are shared objects, so a view stored into one of them elsewhere is seen here.
 */
internal class BuildingEditGetter(private val rowHeight: Int,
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
        // Read afresh on every call, so a later store into the holder is picked up.
        val element = buildingEdit.element
        // Null means nothing has been stored yet. The call then throws
        // UninitializedPropertyAccessException naming buildingEdit instead of returning null.
        if (element == null) {
            Intrinsics.throwUninitializedPropertyAccessException("buildingEdit")
        }
        // Example: once buildingEdit.element holds a view, each call returns that same instance
        // until the holder is reassigned.
        return element
    }
}
