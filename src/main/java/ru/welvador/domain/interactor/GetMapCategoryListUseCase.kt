/*
 * Fetches the map category list from the single local map reader and ignores params. The work runs
 * on Dispatchers.Default, and the caller awaits the returned Deferred for the list.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.MapCategory
import ru.welvador.domain.source.MapReader

class GetMapCategoryListUseCase(private val localMapReader: MapReader) : UseCase<List<MapCategory>> {
    override suspend fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {
        localMapReader.readMapCategoryList()
    }
}
