/*
 * Shows a paged list of articles in a chosen language and reloads or extends it as the user
 * changes language, refreshes or scrolls. Each load goes through loadArticleList, which runs the
 * article use case in a coroutine on the main dispatcher and reports the result to the view,
 * either as a whole new list or as an appended page. currentPage, isMaybeMore and lastJob are
 * shared by all loads, so only one paging request runs at a time. The chosen language is stored in
 * the public preferences and reused when the view is created again.
 */
package ru.welvador.presentation.screen.feed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ru.welvador.domain.common.Preferences
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.model.Article
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.common.ControllerRegistry
import ru.welvador.presentation.screen.home.HomeContract
import java.util.Locale

class FeedController(
  bundle: Bundle
) : BaseController(bundle), FeedContract.Controller {

  override val view: FeedContract.View by with(this).instance()

  private val controllerRegistry by instance<ControllerRegistry>()

  private val publicPreferences by instance<Preferences>("public")

  private val articleListUseCase by instance<UseCase<List<Article>>>("get_article_list")

  override val articleList = mutableListOf<Article>()

  override val languageList = listOf("ru", "en", "zh", "ar")

  override var currentLanguage = "en"

  /**
   * Index of the last page loaded; the next scroll asks for currentPage + 1.
   */
  private var currentPage = 0

  /**
   * True while the last page came back non-empty, so more pages may exist.
   */
  private var isMaybeMore = false

  /**
   * Handle to the running load, so a language change or refresh can cancel it and scrolling can
   * wait for it to finish.
   */
  private var lastJob: Job? = null

  /**
   * Set between saving and restoring view state, so createView does not replace the kept list with
   * a fresh load.
   */
  private var isStateSaved = false

  private val BUNDLE_RECYCLER_LAYOUT = "feed.recycler.layout"

  override fun createView(container: ViewGroup): View {
    val view = this.view.createView(container)
    val deviceLanguage = Locale.getDefault().language
    // For example, a device language of "fr" is not in languageList, so "en" is used.
    val language = if (deviceLanguage in languageList) deviceLanguage else "en"
    // A language saved earlier takes priority over the device language.
    val publicPreferencesLanguage = publicPreferences.getString("language_key", language)
    this.view.setDefaultLanguage(publicPreferencesLanguage)
    if (!isStateSaved) onLanguageChanged(publicPreferencesLanguage)
    return view
  }

  override fun onSaveViewState(view1: View, outState: Bundle) {
    super.onSaveViewState(view1, outState)
    outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, view.onSaveInstanceState())
    isStateSaved = true
  }

  override fun onRestoreViewState(view1: View, savedViewState: Bundle) {
    super.onRestoreViewState(view1, savedViewState)
    view.onRestoreInstanceState(savedViewState.getParcelable(BUNDLE_RECYCLER_LAYOUT))
    isStateSaved = false
  }

  override fun onLanguageChanged(language: String) {
    currentLanguage = language
    publicPreferences.editor().putString("language_key", language).apply()
    view.showLoading(isSwipe = false)
    // Cancelling first keeps a slower, older request from overwriting the list for the new
    // language.
    lastJob?.cancel()
    lastJob = loadArticleList(0, false)
  }

  override fun onNavigationPressed() {
    (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
  }

  override fun onRefresh() {
    view.showLoading(isSwipe = true)
    lastJob?.cancel()
    lastJob = loadArticleList(0, false)
  }

  override fun onScrollToBottom() {
    // Runs only when more pages may exist and no load is running, so repeated scroll events do not
    // start duplicate page requests.
    if (isMaybeMore && (lastJob == null || lastJob?.isCompleted == true)) {
      lastJob = loadArticleList(currentPage + 1, true)
    }
  }

  private fun loadArticleList(page: Int, fromScroll: Boolean): Job = launchWithErrorHandler(Dispatchers.Main, view.uiResolution, block = {
    // Reload from the first page unless the next page is appended to an existing list
    if (!fromScroll || articleList.isEmpty()) {
      // Cleared before the request, so on failure onError sees an empty list and shows it with no
      // more pages.
      articleList.clear()
      val articles = articleListUseCase.invoke(
        Bundle().apply {
          putString("language_key", currentLanguage)
          putInt("page_key", 0)
        }
      ).await()
      currentPage = page
      isMaybeMore = articles.isNotEmpty()
      articleList.addAll(articles)
      view.articleListLoaded(articleList, isMaybeMore)
      view.hideLoading()
    } else {
      val articles = articleListUseCase.invoke(
        Bundle().apply {
          putString("language_key", currentLanguage)
          putInt("page_key", page)
        }
      ).await()
      currentPage = page
      isMaybeMore = articles.isNotEmpty()
      articleList.addAll(articles)
      // Only the new page is passed, because the view appends it to what it already shows.
      view.articleListUpdated(articles, isMaybeMore)
    }
  }, onError = {
    view.run {
      // A failed append ends paging in the view; a failed reload shows the current list with no
      // more pages.
      if (fromScroll && articleList.isNotEmpty()) {
        articleListUpdated(emptyList(), false)
      } else {
        articleListLoaded(articleList, false)
      }
      hideLoading()
    }
  })

  override fun onArticlePressed(position: Int) {
    pushControllerWithAnimation(
      controllerRegistry.get(
        name = "article", params = Bundle().apply {
          putInt("page_key", currentPage)
          putString("language_key", currentLanguage)
          putBoolean("is_maybe_more", isMaybeMore)
          putInt("article_position_key", position)
          // Copied into an ArrayList so the bundle gets a snapshot rather than the live mutable
          // list.
          putParcelableArrayList("article_list_key", ArrayList(articleList))
        }
      )
    )
  }
}
