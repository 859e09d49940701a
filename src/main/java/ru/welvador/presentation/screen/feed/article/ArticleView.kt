/*
 * Builds an article reader screen: a toolbar with back and share actions above a ViewPager that
 * pages through loaded articles. User actions go to the controller: navigation, share and page
 * changes, and page changes also record the current position. Data comes back through
 * onArticleLoaded, which hands articles to the pager adapter and jumps to a given item. The
 * isMaybeMore flag stored there decides whether paging near the end asks the controller for the
 * next page. createView must run before onArticleLoaded, because it assigns the lateinit toolbar
 * and viewPager.
 */
package ru.welvador.presentation.screen.feed.article

import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.themedToolbar
import org.jetbrains.anko.appcompat.v7.titleResource
import org.jetbrains.anko.support.v4.viewPager
import ru.welvador.R
import ru.welvador.domain.model.Article
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.screen.home.HomeContract

class ArticleView(
    override val controller: ArticleContract.Controller,
    private val activity: AppCompatActivity
) : ArticleContract.View, HomeContract.WithDrawerLockedView {

    /**
     * Both are set inside createView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var viewPager: ViewPager

    /**
     * Holds the value last passed to onArticleLoaded; it stays false until the first load, so no
     * further page is requested before then.
     */
    private var isMaybeMore = false

    /**
     * The controller must also implement UiResolver, or this cast throws ClassCastException when
     * the view is built.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution = UiResolution(uiResolver)


    override fun createView(container: ViewGroup): RelativeLayout = with(container.context) {
        relativeLayout {
            backgroundResource = R.color.background_dark

            themedToolbar(R.style.AppTheme_Toolbar) {
                // Kept so the pager below can be positioned under the toolbar.
                this@ArticleView.toolbar = this
                id = R.id.toolbar

                titleResource = R.string.article_title
                navigationIconResource = R.drawable.ic_arrow_back_white_24dp
                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)

                setNavigationOnClickListener {
                    controller.onNavigationPressed()
                }
                menu.add(Menu.NONE, R.id.feed_menu_item_share, Menu.NONE, R.string.share).let { item ->
                    item.icon = IconicsDrawable(activity, FontAwesome.Icon.faw_share_alt)
                            .color(IconicsColor.colorRes(R.color.white))
                            .padding(IconicsSize.dp(3))
                            .size(IconicsSize.dp(28))
                    // Always shown as an icon in the toolbar rather than in the overflow menu.
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    item.isVisible = true
                }
                // Returning true marks the share click as handled; any other id returns false.
                setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.feed_menu_item_share -> {
                            controller.onArticleShared()
                            true
                        }
                        else -> false
                    }
                }
            }.lparams(matchParent, dimen(R.dimen.toolbar_height))

            viewPager {
                this@ArticleView.viewPager = this
                backgroundResource = R.color.background_dark

                // The activity is fetched through a lambda, so it is read when the adapter calls
                // it rather than when the adapter is created; building content links is left to
                // the controller.
                adapter = ArticlePagerAdapter(
                    { (controller as Controller).activity!! },
                    controller.baseUrl,
                    controller::getArticleContentLink
                )

                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageSelected(position: Int) {
                        // Example: with 10 articles and isMaybeMore true, selecting position 8
                        // gives 8 + 2 == 10 and requests currentPage + 1, while positions 7 and 9
                        // request nothing.
                        controller.position = position
                        if (isMaybeMore) {
                            adapter?.let { adapter ->
                                // Request the next page when the second-to-last article is shown
                                if (position + 2 == adapter.count)
                                    controller.loadArticleList(controller.currentPage + 1)
                            }
                        }
                    }
                })
            }.lparams(matchParent, matchParent) { below(toolbar) }

        }
    }

    override fun onArticleLoaded(items: List<Article>, item: Int, isMaybeMore: Boolean) {
        this.isMaybeMore = isMaybeMore
        val adapter = viewPager.adapter as ArticlePagerAdapter
        adapter.addItems(items)
        // Tells the ViewPager the item count changed before the jump below.
        adapter.notifyDataSetChanged()

        // Passing false jumps straight to the item without a scroll animation.
        viewPager.setCurrentItem(item, false)
    }
}
