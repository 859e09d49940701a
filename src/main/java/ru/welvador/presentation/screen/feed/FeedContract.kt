/*
 * Declares the View and Controller pair for the article feed screen, each typed against the other
 * through BaseContract. The controller holds the article list, language list and current language
 * and handles the refresh, scroll, press and navigation events. It reports results to the view
 * through the loading and list callbacks.
 */
package ru.welvador.presentation.screen.feed

import android.os.Parcelable

import ru.welvador.domain.model.Article
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface FeedContract : BaseContract {
    interface View : BaseContract.View<Controller> {
        fun setDefaultLanguage(language: String)
        fun showLoading(isSwipe: Boolean)
        fun hideLoading()
        /**
         * isMaybeMore tells the view whether more articles may follow, which is the value
         * ArticleAdapter uses to decide on its footer row.
         */
        fun articleListLoaded(articles: List<Article>, isMaybeMore: Boolean)
        fun articleListUpdated(articles: List<Article>, isMaybeMore: Boolean)
        fun onSaveInstanceState(): Parcelable?
        fun onRestoreInstanceState(state: Parcelable?)
        val uiResolution: UiResolution
    }

    interface Controller : BaseContract.Controller<View> {
        var currentLanguage: String
        val articleList: List<Article>
        val languageList: List<String>

        fun onLanguageChanged(language: String)

        fun onNavigationPressed()
        fun onRefresh()
        fun onScrollToBottom()
        fun onArticlePressed(position: Int)
    }
}
