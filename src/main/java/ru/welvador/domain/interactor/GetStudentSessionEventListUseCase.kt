/*
 * Loads a group's session events from one of two readers. The group and the choice of reader come
 * from the Bundle, and the read runs in a coroutine on Dispatchers.Default.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.model.StudentSessionEvent
import ru.welvador.domain.source.StudentEventReader
import ru.welvador.extensions.BadParamsException

class GetStudentSessionEventListUseCase(private val local: StudentEventReader, private val cloud: StudentEventReader) : UseCase<List<StudentSessionEvent>> {
    /**
     * GlobalScope.async returns the Deferred at once; the read and any exception happen when it
     * runs, and the caller's scope does not cancel it.
     */
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // A missing group throws inside the async block, so it surfaces when the Deferred is awaited.
        val group = (params?.get("group") ?: throw BadParamsException("group is missing or null!")) as Group
        // "local" wins over "cloud"; with neither key set, the cloud reader is used.
        val useLocal = params?.get("local") as Boolean? ?: (params?.get("cloud") as Boolean?)?.not() ?: false
        // Worked cases: only cloud=false gives useLocal true; local=false with cloud=false gives
        // false, because local is read first. A non-Boolean value under either key throws
        // ClassCastException from the cast.
        if (useLocal) {
            local.readStudentSessionEventListByGroupId(group.id)
        } else {
            cloud.readStudentSessionEventListByGroupId(group.id)
        }
    }
}
