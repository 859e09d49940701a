/*
 * Declares the contract between the article pager screen and its controller. The controller loads
 * pages, builds content links and handles share and back actions, and pushes loaded articles to
 * the view.
 */
package ru.welvador.presentation.screen.feed.article

import ru.welvador.domain.model.Article
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface ArticleContract : BaseContract {

    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        /**
         * item is the position to show; isMaybeMore tells whether another page may still exist.
         */
        fun onArticleLoaded(items: List<Article>, item: Int, isMaybeMore: Boolean)
    }

    interface Controller : BaseContract.Controller<View> {
        val baseUrl: String
        var currentPage: Int
        var position: Int

        fun loadArticleList(page: Int)
        fun getArticleContentLink(article: Article, darkMode: Boolean): String
        fun onArticleShared()
        fun onNavigationPressed()
    }
}
