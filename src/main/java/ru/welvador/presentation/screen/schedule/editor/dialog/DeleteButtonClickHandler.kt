package ru.welvador.presentation.screen.schedule.editor.dialog

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import kotlin.jvm.internal.Ref
import ru.welvador.domain.model.WeekNumber
import ru.welvador.presentation.screen.schedule.viewmodel.ScheduleEditTimeItem
import ru.welvador.presentation.viewmodel.EventType

/** Обработчик кнопки удаления. Передаёт занятие в [deleteListener] и скрывает диалог. */
internal class DeleteButtonClickHandler(
    /** Высота строки */
    private val rowHeight: Int,
    /** Высота разделителя */
    private val dividerHeight: Int,
    // --- Ссылки на поля диалога ---
    /** Лениво инициализируемая ссылка на поле ввода предмета */
    private val subjectEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода аудитории */
    private val roomEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода здания */
    private val buildingEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода фамилии преподавателя */
    private val lastNameEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода имени преподавателя */
    private val firstNameEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на поле ввода отчества преподавателя */
    private val middleNameEdit: Ref.ObjectRef<EditText?>,
    /** Лениво инициализируемая ссылка на группу радиокнопок "Тип занятия" */
    private val eventTypeRadioGroup: Ref.ObjectRef<RadioGroup?>,
    /** Лениво инициализируемая ссылка на группу радиокнопок "Тип недели" */
    private val weekNumberRadioGroup: Ref.ObjectRef<RadioGroup?>,
    // --- Контекст и состояние диалога ---
    /** Текущий экземпляр диалога — используется для вызова [hide] после удаления */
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
) : (View) -> Unit {

    /**
     * Only item and dialog are read here, and the view argument is ignored, so the same handler
     * fits any delete button.
     */
    override fun invoke(view: View) {
        // The callback runs before the dialog is hidden. If deleteListener throws, hide() is never
        // reached and the dialog stays on screen.
        deleteListener.invoke(item)
        // The dialog is hidden only after the callback has returned, so the listener still sees
        // the dialog in its shown state.
        dialog.hide()
    }
}
