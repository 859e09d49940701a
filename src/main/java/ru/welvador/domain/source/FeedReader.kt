/*
 * Declares a paged read of articles for a given language; this read may throw IOException.
 */
package ru.welvador.domain.source

import java.io.IOException
import ru.welvador.domain.model.Article

interface FeedReader {
    @Throws(IOException::class)
    fun readArticleList(language: String, page: Int): List<Article>
}
