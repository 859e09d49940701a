/*
 * Reads a Pension from the Bundle under pension_key and throws BadParamsException if it is absent.
 * It then returns, through a Deferred on Dispatchers.Default, the data field of the response from
 * DocumentApi.savePension.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.data.document.DocumentApi
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Pension
import ru.welvador.extensions.BadParamsException

class SavePensionUseCase(private val documentApi: DocumentApi) : UseCase<Boolean> {
    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        val pension = params?.get("pension_key") as Pension?
            ?: throw BadParamsException("pension_key is missing or null!")
        documentApi.savePension(pension).data
    }
}
