/*
 * Lists every group from either the local or the cloud reader, chosen by Bundle flags, inside an
 * async job on the default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.GroupReader

class GetGroupListUseCase(
        private val localGroupReader: GroupReader,
        private val cloudGroupReader: GroupReader
) : UseCase<List<Group>> {

    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        // A null Bundle or one with neither flag gives false, so the cloud reader is used.
        val useLocal: Boolean = params?.get("local") as Boolean? ?:
                                (params?.get("cloud") as Boolean?)?.not() ?: false

        if (useLocal)
            localGroupReader.readGroupList()
        else
            cloudGroupReader.readGroupList()
    }
}
