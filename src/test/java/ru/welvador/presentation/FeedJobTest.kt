/*
 * Drives the news feed and the article pager as the student. The feed list is the screen's only
 * RecyclerView, and its item count includes a footer that asks for the next page, so a page of
 * five articles shows six items. The first test pages to the end, refreshes, then switches the
 * language through a popup reached by reflection and checks the stored language. The second test
 * opens the first article, checks where its WebView loads from, moves the pager to pull the next
 * page and shares the article.
 */
package ru.welvador.presentation

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.ListPopupWindow
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.welvador.R
import ru.welvador.presentation.screen.feed.FeedContract
import ru.welvador.presentation.screen.feed.article.ArticleContract
import ru.welvador.standin.StandInServer
import java.net.URL

/** J15 news feed and J16 article, as the stand-in's student. */
@RunWith(RobolectricTestRunner::class)
class FeedJobTest {

    private val englishFirst = "Summer programming school opens applications"

    /**
     * single throws unless the shown screen has exactly one RecyclerView.
     */
    private fun MainActivity.feedList() = screen.androidView.all<RecyclerView>().single()

    @Test
    fun feedShowsPagesRefreshesAndReloadsInTheChosenLanguage() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD).apply { openFromDrawer<FeedContract.Controller>(R.id.home_drawer_feed) }
        val list = activity.feedList()
        // The device language (en) gives the first page: 5 articles and the footer that asks for more
        waitUntil("first page") { list.adapter!!.itemCount == 6 && englishFirst in list.texts }

        // Scrolling to the footer brings the 6th article; the page after it is empty, which ends the list
        waitUntil("next pages") {
            // Scrolling is repeated every turn because each new page adds items below the footer.
            // The wait ends with six articles and six items, so no footer is left.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            (activity.screen as FeedContract.Controller).articleList.size == 6 && list.adapter!!.itemCount == 6
        }

        // Pull to refresh reloads the first page only
        list.scrollToPosition(0)
        (activity.screen as FeedContract.Controller).onRefresh()
        // Refresh keeps only the first page: five articles, with the footer back as the sixth
        // item.
        waitUntil("refresh") { (activity.screen as FeedContract.Controller).articleList.size == 5 && list.adapter!!.itemCount == 6 }

        val view = (activity.screen as FeedContract.Controller).view
        // The popup is a private field of the view, so reflection reads languageListPopup by name;
        // renaming that field breaks this test.
        val popup = view.javaClass.getDeclaredField("languageListPopup").apply { isAccessible = true }.get(view) as ListPopupWindow
        activity.screen.androidView.withText("EN").performClick()
        waitUntil("language list") { popup.isShowing }
        // Item 0 of the popup's list must be the Russian choice for the following checks to pass.
        popup.performItemClick(0)
        waitUntil("russian news") {
            // Scrolls to the top every turn so that the first reloaded article is bound and its
            // title is in the view tree.
            list.scrollToPosition(0)
            "Открыт приём заявок на летнюю школу программирования" in list.texts
        }
        // The chosen language is kept under language_key in the public preferences.
        assertEquals("ru", appPreferences("public").getString("language_key"))
        assertTrue("RU" in activity.screen.androidView.texts)
    }

    @Test
    fun articleOpensInThePagerWithItsContentPageAndShares() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD).apply { openFromDrawer<FeedContract.Controller>(R.id.home_drawer_feed) }
        val list = activity.feedList()
        waitUntil("first page") { englishFirst in list.texts }
        // Clicking position 0 opens the first article, whose title is englishFirst.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil("article") { activity.screen is ArticleContract.Controller }

        val pager = activity.screen.androidView.all<ViewPager>().single()
        waitUntil("content page") { pager.all<WebView>().isNotEmpty() }
        val page = pager.all<WebView>().first()
        val url = shadowOf(page).lastLoadedUrl
        // The page comes from the /feed/article path of the address StandInServer.startOnce
        // returns; the URL is also the assertion message, so a failure shows it.
        assertTrue(url, url.startsWith(StandInServer.startOnce() + "/feed/article?"))
        // Fetching the same URL directly proves that the served page holds the article's title.
        assertTrue(URL(url).readText().contains(englishFirst))

        // Showing the last but one article loads the next page into the pager
        pager.currentItem = 3
        // Six pages means the first page's five articles plus the sixth one that was loaded.
        waitUntil("next page in the pager") { pager.adapter!!.count == 6 }

        pager.currentItem = 0
        activity.screen.androidView.all<androidx.appcompat.widget.Toolbar>().single()
            .menu.performIdentifierAction(R.id.feed_menu_item_share, 0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the title, then a newline, then the article's link.
        assertEquals("$englishFirst\nhttps://news.welvador.example/en/1", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
