/*
 * Maps a StudentSessionEvent to its lecturerFullName text, as a function object that can stand
 * wherever a label-producing lambda is expected.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.model.lecturerFullName

private object SessionLecturerName : Function1<StudentSessionEvent, CharSequence> {
        override fun invoke(it: StudentSessionEvent): CharSequence {
            return it.lecturerFullName
        }
    }
