/*
 * Builds room/building text for a StudentEvent plus the subgroup function's output; for example,
 * 305, 2 and " (1)" give "305/2 (1)".
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.model.StudentEvent

private class StudentRoomSubgroupLabel(private val subgroup: Function1<Any?, String>) : Function1<StudentEvent, CharSequence> {
        override fun invoke(it: StudentEvent): CharSequence {
            return "${it.room}/${it.building}${subgroup(it.subGroupNumber)}"
        }
    }
