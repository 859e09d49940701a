/*
 * Models a selectable schedule entry that is either a student group with a term date or a lecturer
 * with a department.
 */
package ru.welvador.presentation.viewmodel

import java.util.Date

import ru.welvador.domain.model.Group

sealed class ScheduleTypeItem {

    abstract val name: String
    /**
     * It is declared in the body, so equals, hashCode and copy ignore it, and copies start
     * unselected.
     */
    var isSelected: Boolean = false

    data class Student(
        override val name: String,
        val termDate: Date,
        val group: Group,
    ) : ScheduleTypeItem()

    data class Lecturer(
        override val name: String,
        val departmentName: String,
        val lecturer: ru.welvador.domain.model.Lecturer,
    ) : ScheduleTypeItem()
}
