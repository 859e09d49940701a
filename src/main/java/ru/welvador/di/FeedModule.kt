/*
 * Declares the news-feed bindings for Kodein. A Moshi instance tagged FEED is built here and
 * passed to FeedApi together with instances looked up under the WELVADOR_MOBILE_URL and PRIVATE
 * tags. FeedApi is wrapped in a CloudFeedReader, which GetArticleListUseCase uses. Every binding
 * except the two use cases is a singleton.
 */
package ru.welvador.di

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.welvador.data.feed.ArticleJsonAdapter
import ru.welvador.data.feed.CloudFeedReader
import ru.welvador.data.feed.FeedApi
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.interactor.GetArticleContentLinkUseCase
import ru.welvador.domain.interactor.GetArticleListUseCase
import ru.welvador.domain.model.Article
import ru.welvador.domain.source.FeedReader

/**
 * With allowSilentOverride set to false, binding the same type and tag a second time without an
 * explicit override is an error rather than a silent replacement.
 */
val feedModule = Kodein.Module(allowSilentOverride = false) {
    // Moshi tries adapters in the order they are added, so ArticleJsonAdapter handles Article
    // before the reflective Kotlin factory can.
    bind<Moshi>(FEED) with singleton {
        instance<Moshi.Builder>()
                .add(Article::class.java, ArticleJsonAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
    }
    bind<FeedApi>() with singleton {
        FeedApi(
                instance(WELVADOR_MOBILE_URL),
                instance(),
                instance(FEED),
                instance(PRIVATE)
        )
    }
    bind<FeedReader>(CLOUD) with singleton {
        // The untagged lookup resolves to the FeedApi singleton above.
        CloudFeedReader(instance())
    }
    // provider builds a new use case on each retrieval, and every one shares the CLOUD reader
    // singleton.
    bind<UseCase<List<Article>>>(GET_ARTICLE_LIST) with provider {
        GetArticleListUseCase(instance(CLOUD))
    }
    bind<UseCase<String>>(GET_ARTICLE_CONTENT_LINK) with provider {
        GetArticleContentLinkUseCase(instance())
    }
}
