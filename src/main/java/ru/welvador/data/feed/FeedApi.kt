package ru.welvador.data.feed

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import ru.welvador.data.api.ApiClient
import ru.welvador.data.api.ApiResponse
import ru.welvador.data.api.RequestConfig
import ru.welvador.data.api.RequestMethod
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.model.Article

/**
 * toHttpUrl throws IllegalArgumentException if baseUrl does not form a valid http or https
 * address.
 */
class FeedApi(
    baseUrl: String,
    client: OkHttpClient,
    moshi: Moshi,
    preferences: Preferences
) : ApiClient(baseUrl, client, moshi, preferences) {

    /** One page of news in [language]; an empty page is past the end. */
    fun getArticleList(language: String, page: Int): ApiResponse<List<Article>> =
        requestList(
            RequestConfig(RequestMethod.GET, "/feed", query = mapOf("language" to language, "page" to page.toString())),
            Article::class.java
        )

    /**
     * The address of the article's content page (no request is made): [contentLinkPostfix] is the
     * Base64 of the article's link.
     */
    fun getArticleContentLink(contentLinkPostfix: String, isInDarkMode: Boolean): String =
        "$baseUrl/feed/article".toHttpUrl().newBuilder()
            .addQueryParameter("link", contentLinkPostfix)
            .addQueryParameter("dark", isInDarkMode.toString())
            .build()
            .toString()
}
