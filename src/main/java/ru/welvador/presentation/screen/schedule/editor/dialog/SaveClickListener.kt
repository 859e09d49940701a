package ru.welvador.presentation.screen.schedule.editor.dialog

import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioGroup
import kotlin.jvm.internal.Ref
import ru.welvador.R
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import ru.welvador.presentation.viewmodel.EventType

/** Обработчик подтверждения диалога редактирования ("Ок"). Собирает данные из UI и передаёт в [saveListener]. */
internal class SaveClickListener(
    // --- Ссылки на поля диалога (лениво инициализируются, читаются при onClick) ---
    /** Лениво инициализируемая ссылка на поле ввода предмета */
    private val subjectEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода аудитории */
    private val roomEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода здания */
    private val buildingEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода имени преподавателя */
    private val firstNameEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода отчества преподавателя */
    private val middleNameEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода фамилии преподавателя */
    private val lastNameEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на группу радиокнопок "Тип занятия" */
    private val eventTypeRadioGroup: Ref.ObjectRef<RadioGroup?>,
    /** Лениво инициализируемая ссылка на группу радиокнопок "Тип недели" */
    private val weekNumberRadioGroup: Ref.ObjectRef<RadioGroup?>,
    // --- Контекст и состояние диалога ---
    /** Текущий экземпляр диалога */
    private val dialog: EditStudentScheduleDialog,
    /** Данные редактируемого занятия */
    private val item: ScheduleEditTimeItem,
    /** Исходная неделя занятия */
    private val weekNumber: WeekNumber,
    /** Флаг создания нового занятия (true) или редактирования существующего */
    private val isNew: Boolean,
    /** Callback удаления занятия */
    private val deleteListener: (ScheduleEditTimeItem) -> Unit,
    // --- Исходные значения полей занятия ---
    /** Текущий предмет */
    private val subject: String,
    /** Текущий номер аудитории */
    private val room: String,
    /** Текущий номер корпуса */
    private val building: String,
    /** Имя преподавателя */
    private val lecturerFirstName: String,
    /** Отчество преподавателя */
    private val lecturerMiddleName: String,
    /** Фамилия преподавателя */
    private val lecturerLastName: String,
    /** Текущий тип занятия */
    private val eventType: EventType,
    /** Callback сохранения занятия */
    private val saveListener: (ScheduleEditTimeItem, Boolean, String, String, String, String, String, String, String, WeekNumber) -> Unit
) : DialogInterface.OnClickListener {

    /**
     * Values are read from the widgets at click time, and these locals shadow the constructor's
     * subject, room and other fields. Only what the user typed reaches saveListener. Both di and
     * which are ignored.
     */
    override fun onClick(di: DialogInterface?, which: Int) {
        // Every ref must be set before the first click. An unset one throws
        // UninitializedPropertyAccessException naming that field, and saveListener is not called.
        // Text is passed as typed, without trimming, so an empty field gives an empty string.
        val subject: String = this.subjectEdit.initialized("subjectEdit").text.toString()
        val room: String = this.roomEdit.initialized("roomEdit").text.toString()
        val building: String = this.buildingEdit.initialized("buildingEdit").text.toString()
        val lecturerFirstName: String = this.firstNameEdit.initialized("firstNameEdit").text.toString()
        val lecturerMiddleName: String = this.middleNameEdit.initialized("middleNameEdit").text.toString()
        val lecturerLastName: String = this.lastNameEdit.initialized("lastNameEdit").text.toString()
        // A RadioGroup reports -1 when nothing is checked. That case, like any unknown id, yields
        // an empty event type name instead of an exception.
        val eventTypeName: String = when (this.eventTypeRadioGroup.initialized("eventTypeRadioGroup").getCheckedRadioButtonId()) {
            R.id.schedule_editor_event_type_lecture
            -> EventType.LECTURE.typeName
            R.id.schedule_editor_event_type_practice
            -> EventType.PRACTICE.typeName
            R.id.schedule_editor_event_type_laboratory
            -> EventType.LABORATORY.typeName
            else
            -> ""
        }
        // No selection or an unknown id falls back to BOTH, the same result as the explicit "both"
        // button. The constructor's weekNumber is not consulted.
        val weekNumberLocal =
            when (this.weekNumberRadioGroup.initialized("weekNumberRadioGroup").getCheckedRadioButtonId()) {
                R.id.schedule_editor_week_number_first
                -> WeekNumber.FIRST
                R.id.schedule_editor_week_number_second
                -> WeekNumber.SECOND
                R.id.schedule_editor_week_number_both
                -> WeekNumber.BOTH
                else
                -> WeekNumber.BOTH
            }

        // The order must match saveListener's signature: item, isNew, subject, room, building,
        // first, middle and last name, event type, week. Seven of these are Strings, so swapping
        // two of them still compiles.
        saveListener(
            item,
            isNew,
            subject,
            room,
            building,
            lecturerFirstName,
            lecturerMiddleName,
            lecturerLastName,
            eventTypeName,
            weekNumberLocal,
        )
    }
}

/** Значение лениво инициализируемой ссылки; бросает [UninitializedPropertyAccessException], если поле ещё не создано. */
private fun <T : Any> Ref.ObjectRef<T?>.initialized(name: String): T =
    element ?: throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
