/*
 * Fetches student contracts through documentApi.getContracts() and returns the response's data
 * field. Params are ignored, and the work runs as a Deferred on Dispatchers.Default.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.data.document.DocumentApi
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.StudentContract

class GetStudentContractListUseCase(private val documentApi: DocumentApi) : UseCase<List<StudentContract>> {
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        documentApi.getContracts().data
    }
}
