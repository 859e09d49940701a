/*
 * Orders groups alphabetically by name through compareValues, so equal names compare as zero.
 */
package ru.welvador.presentation.screen.schedule.settings

import java.util.Comparator

import ru.welvador.domain.model.Group

class ScheduleSettingsControllerGroupNameComparator : Comparator<Group> {
    override fun compare(g1: Group, g2: Group) = compareValues(g1.name, g2.name)
}
