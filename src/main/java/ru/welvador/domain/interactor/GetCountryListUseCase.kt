/*
 * Fetches the country list from the countries data of the document API, inside an async job on the
 * default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.data.document.DocumentApi
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Country

class GetCountryListUseCase(private val documentApi: DocumentApi) : UseCase<List<Country>> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {

        // The Bundle is never read, so a null one is fine.
        documentApi.countries.data
    }
}
