/*
 * Orders lecturers alphabetically by last name through compareValues, so equal last names compare
 * as zero.
 */
package ru.welvador.presentation.screen.schedule.settings

import java.util.Comparator

import ru.welvador.domain.model.Lecturer

class ScheduleSettingsControllerLecturerLastNameComparator : Comparator<Lecturer> {
    override fun compare(l1: Lecturer, l2: Lecturer) = compareValues(l1.lastName, l2.lastName)
}
