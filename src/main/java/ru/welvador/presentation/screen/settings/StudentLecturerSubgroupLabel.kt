/*
 * Labels a StudentEvent with the lecturer's full name, immediately followed by the injected
 * subgroup function's result for its subGroupNumber, with no separator.
 */
package ru.welvador.presentation.screen.settings

import ru.welvador.domain.model.StudentEvent
import ru.welvador.domain.model.lecturerFullName

private class StudentLecturerSubgroupLabel(private val subgroup: Function1<Any?, String>) : Function1<StudentEvent, CharSequence> {
        override fun invoke(it: StudentEvent): CharSequence {
            return it.lecturerFullName + subgroup(it.subGroupNumber)
        }
    }
