/*
 * Maps a group to its name, used as the joinToString transform in refreshSchedule.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.Group

internal object GroupNameTransform : (Group) -> CharSequence {
    override fun invoke(group: Group): CharSequence = group.name
}
