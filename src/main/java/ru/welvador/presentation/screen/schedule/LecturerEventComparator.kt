/*
 * Orders lecturer events by ascending timeStart using compareValues, which ranks a null before any
 * value.
 */
package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.LecturerEvent

internal class LecturerEventComparator : Comparator<LecturerEvent> {

    override fun compare(o1: LecturerEvent, o2: LecturerEvent): Int {
        return compareValues(o1.timeStart, o2.timeStart)
    }
}
