/*
 * Returns the dialog's middleNameEdit view whenever it is invoked, taking it from a shared
 * Ref.ObjectRef holder at that moment instead of capturing it up front. The deferred read means
 * the view can be put into the holder after this object is made, but it must be there before the
 * first call. As a () -> EditText it suits the nextEditGetter that NextImeActionHandler asks for.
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
 * Shares its constructor list with the other getters in this package. The Ref.ObjectRef arguments
 * are mutable shared holders, so later assignments to them by other code are observed here.
 */
internal class MiddleNameEditGetter(private val rowHeight: Int,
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
        // Read each time rather than once, so the current holder content is always what is
        // returned.
        val element = middleNameEdit.element
        // When the holder is still empty, the call throws UninitializedPropertyAccessException
        // naming middleNameEdit, and no null ever reaches the caller.
        if (element == null) {
            Intrinsics.throwUninitializedPropertyAccessException("middleNameEdit")
        }
        // Once middleNameEdit.element points at a view, repeated calls return that one object
        // until something stores a different view in the holder.
        return element
    }
}
