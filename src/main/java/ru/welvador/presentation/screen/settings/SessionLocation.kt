/*
 * Builds a room/building label for a StudentSessionEvent; for example, room 305 in building 2
 * gives "305/2".
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.model.StudentSessionEvent

private object SessionLocation : Function1<StudentSessionEvent, CharSequence> {
        override fun invoke(it: StudentSessionEvent): CharSequence {
            return "${it.room}/${it.building}"
        }
    }
