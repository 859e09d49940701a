/*
 * Groups selectable schedule items by kind, with each subclass fixing its ScheduleType.
 */
package ru.welvador.presentation.viewmodel

import ru.welvador.domain.model.ScheduleType

sealed class ScheduleTypeGroup(
    val type: ScheduleType,
) {
    /**
     * The out projection lets each subclass narrow the element type, but through the base type
     * items cannot be added.
     */
    abstract val items: MutableList<out ScheduleTypeItem>

    data class Student(
        override val items: MutableList<ScheduleTypeItem.Student>,
    ) : ScheduleTypeGroup(ScheduleType.STUDENT)

    data class Lecturer(
        override val items: MutableList<ScheduleTypeItem.Lecturer>,
    ) : ScheduleTypeGroup(ScheduleType.LECTURER)
}
