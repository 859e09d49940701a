package ru.welvador.presentation.viewmodel

import ru.welvador.domain.model.ScheduleType

/**
 * Each subclass passes a fixed type, so type always matches the item subclass held.
 */
sealed class ScheduleTypeGroup(
    val type: ScheduleType,
) {
    abstract val items: List<ScheduleTypeItem>

    data class Student(
        override val items: List<ScheduleTypeItem.Student>,
    ) : ScheduleTypeGroup(ScheduleType.STUDENT)

    data class Lecturer(
        override val items: List<ScheduleTypeItem.Lecturer>,
    ) : ScheduleTypeGroup(ScheduleType.LECTURER)
}
