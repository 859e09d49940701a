/*
 * Fetches the lecturer group list from the cloud reader in GlobalScope.async on the Default
 * dispatcher, ignoring params and returning a Deferred whose await yields the list or rethrows.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Group
import ru.welvador.domain.source.LecturerEventReader

class GetLecturerGroupListUseCase(private val cloudLecturerEventReader: LecturerEventReader) :
    UseCase<List<Group>> {
    override suspend fun invoke(params: Bundle?) =
        GlobalScope.async(Dispatchers.Default) {
            cloudLecturerEventReader.readLecturerGroupList()
        }
}
