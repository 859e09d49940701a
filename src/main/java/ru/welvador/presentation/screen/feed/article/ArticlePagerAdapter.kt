/*
 * Supplies one page view per article to a ViewPager. Each page is an ArticlePagerView that
 * receives the base URL and a callback resolving its article's content link for a dark-mode flag.
 * addItems appends to pages, which getCount reports. instantiateItem adds the created view to the
 * container and returns it as the page key; isViewFromObject matches that key by identity, and
 * destroyItem removes it.
 */
package ru.welvador.presentation.screen.feed.article

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import ru.welvador.domain.model.Article

internal class ArticlePagerAdapter(
    private val getContext: () -> Context,
    private val baseUrl: String,
    private val getArticleContentLink: (Article, Boolean) -> String,
    private val pages: MutableList<Article> = ArrayList()
) : PagerAdapter() {

    /**
     * Only appends to pages; the ViewPager sees the new count after notifyDataSetChanged is called
     * on this adapter.
     */
    fun addItems(items: List<Article>) = pages.addAll(items)

    override fun getCount() = pages.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ArticlePagerView(getContext(),
            { isDarkMode ->
                getArticleContentLink(pages[position], isDarkMode)
            },
            baseUrl)
            .createView()
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    private fun isDarkMode(): Boolean {
        val resources = getContext().resources
        val configuration = resources.configuration
        return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }


    override fun isViewFromObject(view: View, item: Any) = view === item
}
