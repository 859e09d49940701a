/*
 * Drives the article pager screen from the arguments in its Bundle. The init block reads the
 * initial list, language, page, position and more-flag, and createView hands them to the view.
 * loadArticleList fetches later pages through a use case and appends them. articleList,
 * currentPage, position and isMaybeMore are state shared by these methods, and position is also
 * writable by the view. Content links are resolved synchronously, and sharing reads the article at
 * the current position.
 */
package ru.welvador.presentation.screen.feed.article

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Article
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.extensions.BadParamsException
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.extension.share

internal class ArticleController(val bundle: Bundle) : BaseController(bundle), ArticleContract.Controller {
    /**
     * The view is resolved from Kodein with this controller passed as its argument.
     */
    val contractView by with(this).instance<ArticleContract.View>()
    private val preferences: Preferences by instance("private")
    private val articleContentLinkUseCase: UseCase<String> by instance("get_article_content_link")
    private val articleListUseCase: UseCase<List<Article>> by instance("get_article_list")
    /**
     * Grows as loadArticleList appends pages; onArticleShared indexes it by position.
     */
    private val articleList: MutableList<Article>
    private val language: String
    override var position: Int
    override var currentPage: Int
    private var isMaybeMore: Boolean

    init {
        // Every argument is required; a missing one fails with BadParamsException
        articleList = (bundle.get("article_list_key")
            ?: throw BadParamsException("article_list_key is missing or null!")) as MutableList<Article>
        language = (bundle.get("language_key")
            ?: throw BadParamsException("language_key is missing or null!")) as String
        isMaybeMore = (bundle.get("is_maybe_more")
            ?: throw BadParamsException("is_maybe_more is missing or null!")) as Boolean
        position = (bundle.get("article_position_key")
            ?: throw BadParamsException("article_position_key is missing or null!")) as Int
        currentPage = (bundle.get("page_key")
            ?: throw BadParamsException("page_key is missing or null!")) as Int
    }

    override val view: ArticleContract.View get() = contractView


    override fun createView(container: ViewGroup): View {
        val view = contractView.createView(container)
        // The view gets the whole initial list and the starting position right after it is
        // created.
        contractView.onArticleLoaded(articleList, position, isMaybeMore)
        return view
    }

    override fun loadArticleList(page: Int) {
        launchWithErrorHandler(Dispatchers.Main) {
            val list = articleListUseCase(Bundle().apply {
                putString("language_key", language)
                putInt("page_key", page)
            })
                .await()
            // These updates run only after await returns, so a failed fetch leaves currentPage and
            // the list unchanged.
            currentPage = page
            // An empty page ends paging: a fetch that returns 0 articles sets isMaybeMore to
            // false.
            isMaybeMore = list.isNotEmpty()
            articleList.addAll(list)
            // Only the newly fetched items are passed here, not the accumulated articleList.
            contractView.onArticleLoaded(list, position, isMaybeMore)
        }
    }

    override fun getArticleContentLink(article: Article, darkMode: Boolean): String {
        // runBlocking blocks the calling thread until the use case finishes, because callers need
        // the link back as a plain String.
        return runBlocking {
            articleContentLinkUseCase(Bundle().apply {
                putString("content_link_key", article.contentLink)
                putBoolean("dark_mode_key", darkMode)
            })
                .await()
        }
    }

    override val baseUrl: String
        get() = preferences.getString("welvador_connection_string")

    override fun onArticleShared() {
        // position must be a valid index into articleList, or this throws
        // IndexOutOfBoundsException.
        val article = articleList[position]
        activity?.share("${article.title}\n${article.contentLink}")
    }

    override fun onNavigationPressed() {
        router.popCurrentController()
    }

}
