/*
 * Serves each page of articles straight from FeedApi's response data, passing the language and
 * page number through unchanged.
 */
package ru.welvador.data.feed

import ru.welvador.domain.model.Article
import ru.welvador.domain.source.FeedReader

/**
 * FeedReader backed by FeedApi; every page is read from the server.
 */
class CloudFeedReader(private val feedApi: FeedApi) : FeedReader {

    override fun readArticleList(language: String, page: Int): List<Article> =
        feedApi.getArticleList(language, page).data
}
