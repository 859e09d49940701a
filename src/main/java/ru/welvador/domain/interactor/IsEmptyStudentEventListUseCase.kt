/*
 * Reports whether a group's student events are empty, reading from either the local source or the
 * cloud source. A group is required. The source comes from the "local" flag, or from the negated
 * "cloud" flag when "local" is absent. The cloud reader is used whenever that yields anything but
 * true.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.TermPart
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.extensions.BadParamsException

class IsEmptyStudentEventListUseCase(
        private val localStudentEventReader: StudentEventReader,
        private val cloudStudentEventReader: StudentEventReader
) : UseCase<Boolean> {

    override suspend operator fun invoke(params: Bundle?): Deferred<Boolean> = GlobalScope.async(Dispatchers.Default) {
        val group = params?.get("group") as? Group
                ?: throw BadParamsException("group is missing or null!")

        // Example: with "local" absent and "cloud" false, isLocal is true; with both absent it is
        // null, which takes the cloud branch.
        val isLocal = (params?.get("local") as? Boolean) ?: (params?.get("cloud") as? Boolean)?.not()

        if (isLocal == true) {
            // A term part narrows the check to events of the group's current term; without one,
            // the whole local list decides the result.
            val termPart = (params?.get("term_part") as? Int)?.let { TermPart.valueOfFromValue(it) }

            val studentEvents = localStudentEventReader.readStudentEventListByGroupId(group.id)

            if (termPart != null) {
                // Undated events of the chosen term part together with all dated events, limited to the group's term
                val allStudentCurrentSemesterEvents = studentEvents
                        .filter { it.eventDate == null && it.termPart == termPart }
                        .plus(studentEvents.filter { it.eventDate != null })
                        .filter { it.termNumber == group.termNumber }

                allStudentCurrentSemesterEvents.isEmpty()
            } else studentEvents.isEmpty()
        } else cloudStudentEventReader.readStudentEventListByGroupId(group.id).isEmpty()
    }
}
