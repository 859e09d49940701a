/*
 * Loads one page of articles in a given language through the feed reader and returns the list as a
 * Deferred computed on the default dispatcher.
 */
package ru.welvador.domain.interactor

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Article
import ru.welvador.domain.source.FeedReader
import ru.welvador.extensions.BadParamsException

class GetArticleListUseCase(
    private val feedReader: FeedReader
): UseCase<List<Article>> {

    override suspend operator fun invoke(params: Bundle?) = GlobalScope.async(Dispatchers.Default) {

        val language = (params?.get("language_key") ?: throw BadParamsException("${"language_key"} is missing or null!")) as String
        // Casting to Number accepts an Int or a Long page; a Double such as 2.9 is truncated to 2
        // by toInt.
        val page = ((params?.get("page_key") ?: throw BadParamsException("${"page_key"} is missing or null!")) as Number).toInt()

        return@async feedReader.readArticleList(language, page)
    }
}
