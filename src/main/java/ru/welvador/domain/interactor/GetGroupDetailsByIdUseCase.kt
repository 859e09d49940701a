/*
 * Fetches one group's details by id through the reader held as localGroupReader, inside an async
 * job on the default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupReader
import ru.welvador.extensions.BadParamsException

class GetGroupDetailsByIdUseCase(private val localGroupReader: GroupReader) : UseCase<Group> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // If the id is absent, null or not a String, the call throws, and the error surfaces on
        // await.
        val groupId: String = (params?.get("group_id") ?: throw BadParamsException("group_id is missing or null!")) as String

        localGroupReader.readGroupDetailsById(groupId)
    }
}
