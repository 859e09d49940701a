/*
 * Builds the feed screen in code: a toolbar with a language picker, a swipe-to-refresh article
 * list, a loading overlay and an empty-state message, the last three placed below the toolbar in
 * one RelativeLayout. The controller drives the view by calling the loading and list methods,
 * which change the shared articleList and isMaybeMore and then refresh the adapter that reads
 * them. User actions (navigation, refresh, article taps, reaching the list end, choosing a
 * language) go back to the controller. createView must run before any other method, because it
 * assigns every lateinit view field.
 */
package ru.welvador.presentation.screen.feed

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import ru.welvador.R
import ru.welvador.domain.model.Article
import ru.welvador.presentation.extension.applyMediumFontFamily
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver

class FeedView(
        override val controller: FeedContract.Controller,
        private val activity: AppCompatActivity
) : FeedContract.View {

    /**
     * The cast requires the controller object to also implement UiResolver; if it does not,
     * construction throws ClassCastException.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution = UiResolution(uiResolver)

    /**
     * The same list instance is handed to ArticleAdapter, so it is changed in place rather than
     * replaced, and each change must be followed by notifyDataSetChanged for the list to redraw.
     */
    private val articleList = mutableListOf<Article>()

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var articleRecyclerView: RecyclerView
    private lateinit var loadingLayout: View
    private lateinit var notFoundLayout: ViewGroup
    private lateinit var notFoundText: TextView

    private lateinit var languageListPopup: ListPopupWindow
    private lateinit var currentLanguageText: TextView
    private lateinit var toolbar: Toolbar

    /**
     * The adapter reads this through a lambda, so it always sees the value from the latest load or
     * update call.
     */
    private var isMaybeMore = false

    override fun createView(container: ViewGroup): RelativeLayout {
        val view = with(container.context) {
            relativeLayout {
                // Background.
                backgroundResource = R.color.background_dark

                // Toolbar
                toolbar = toolbar(R.style.AppTheme_Toolbar) {
                    // The id is needed because the three layouts below use below(toolbar), and
                    // RelativeLayout rules match views by id.
                    id = R.id.toolbar
                    setTitle(R.string.feed_title)
                    setNavigationIcon(R.drawable.ic_menu_white_24dp)
                    backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
                    ViewCompat.setElevation(this, context.dimen(R.dimen.toolbar_elevation).toFloat())

                    // outlineProvider exists from API 21; the BACKGROUND outline lets the
                    // elevation set above cast a shadow shaped like the toolbar background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outlineProvider = ViewOutlineProvider.BACKGROUND
                    }

                    setNavigationOnClickListener { controller.onNavigationPressed() }
                    textView {
                        // Assigned first: the popup below anchors to this view.
                        currentLanguageText = this
                        textSizeDimen = R.dimen.text_big
                        textColorResource = R.color.onPrimary
                        horizontalPadding = context.dimen(R.dimen.padding_horizontal)
                        applyMediumFontFamily()
                        // languageListPopup is lateinit, but it is assigned two lines further down
                        // while the view is built, so it is set before any click can arrive.
                        setOnClickListener { languageListPopup.show() }

                        // The popup labels are built once from controller.languageList here; the
                        // click handler reads the list again by position, so both rely on the list
                        // keeping its order.
                        languageListPopup = context.createListPopup()
                    }.lparams {
                        width = context.dip(70)
                        height = wrapContent
                        rightPadding = context.dimen(R.dimen.padding_horizontal)
                        gravity = Gravity.END
                    }
                }.lparams {
                    width = matchParent
                    height = context.dimen(R.dimen.toolbar_height)
                    alignParentTop()
                }

                // ArticleList.
                swipeRefreshLayout = swipeRefreshLayout {
                    setColorSchemeResources(R.color.primary_light)

                    articleRecyclerView = recyclerView {
                        layoutManager = LinearLayoutManager(context)
                        // The lambdas are evaluated by the adapter whenever it calls them, so it
                        // gets the current language, paging flag and orientation, not values
                        // captured at creation.
                        adapter = ArticleAdapter(articleList,
                                { controller.currentLanguage },
                                { isMaybeMore },
                                {
                                    // True only in portrait on a screen under 6.5 inches diagonal;
                                    // a phone turned to landscape, or any tablet, gives false.
                                    activity.resources.configuration.orientation ==
                                            Configuration.ORIENTATION_PORTRAIT && !isTablet()
                                },
                                controller::onArticlePressed,
                                controller::onScrollToBottom)
                    }
                    onRefresh { controller.onRefresh() }
                }.lparams {
                    width = matchParent
                    height = matchParent
                    below(toolbar)
                }

                // Loading overlay
                loadingLayout = frameLayout {
                    backgroundResource = R.color.loading_overlay_background
                    // Being clickable, the overlay takes all touches, so the list underneath
                    // cannot be tapped or scrolled while it shows.
                    isClickable = true
                    visibility = View.GONE

                    progressBar {}.lparams {
                        width = wrapContent
                        height = wrapContent
                        gravity = Gravity.CENTER
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                    below(toolbar)
                }

                // Not found layout.
                notFoundLayout = frameLayout {
                    visibility = View.GONE

                    notFoundText = textView {
                        textSizeDimen = R.dimen.text_large
                        textColorResource = R.color.text_gray_light
                        gravity = Gravity.CENTER
                        isAllCaps = true
                        applyMediumFontFamily()
                        setText(R.string.feed_not_found)
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                        gravity = Gravity.CENTER
                        horizontalMargin = context.dimen(R.dimen.padding_horizontal)
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                    below(toolbar)
                }

            }
        }

        return view
    }

    /**
     * A swipe refresh already has its own spinner, so only a refresh not started by a swipe shows
     * the full overlay; hideLoading clears both states whichever one was used.
     */
    override fun showLoading(isSwipe: Boolean) {
        if (isSwipe) swipeRefreshLayout.isRefreshing = true
        else loadingLayout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingLayout.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Replaces the whole list, for a first load or a refresh; an empty result shows the not-found
     * message instead.
     */
    override fun articleListLoaded(articles: List<Article>, isMaybeMore: Boolean) {
        articleList.clear()
        articleList.addAll(articles)
        this.isMaybeMore = isMaybeMore
        articleRecyclerView.adapter?.notifyDataSetChanged()
        notFoundLayout.visibility = if (articleList.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Appends a further page; even an empty page updates isMaybeMore and refreshes the adapter,
     * which lets it know there is nothing more to load.
     */
    override fun articleListUpdated(articles: List<Article>, isMaybeMore: Boolean) {
        if (articles.isNotEmpty()) {
            articleList.addAll(articles)
        }
        this.isMaybeMore = isMaybeMore
        articleRecyclerView.adapter?.notifyDataSetChanged()
        // The message depends on the whole accumulated list, so an empty extra page does not hide
        // articles already shown.
        notFoundLayout.visibility = if (articleList.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun setDefaultLanguage(language: String) {
        // Only the shown text is upper-cased; the controller receives the language exactly as it
        // appears in its list.
        currentLanguageText.text = language.uppercase()
    }

    /**
     * Returns the layout manager's saved scroll state, or null when no layout manager is set.
     */
    override fun onSaveInstanceState() = articleRecyclerView.layoutManager?.onSaveInstanceState()

    override fun onRestoreInstanceState(state: Parcelable?) {
        articleRecyclerView.layoutManager?.onRestoreInstanceState(state)
    }

    private fun isTablet(): Boolean {
        val displayMetrics = DisplayMetrics().apply {
            val windowManager = activity.windowManager
            windowManager.defaultDisplay.getMetrics(this)
        }
        // Physical size per axis is pixels divided by dots per inch; e.g. 1080 by 1920 at 420 dpi
        // gives about 2.57 by 4.57 inches, a diagonal of about 5.24, which is under 6.5, so not a
        // tablet.
        val yinch = displayMetrics.heightPixels / displayMetrics.ydpi
        val xinch = displayMetrics.widthPixels / displayMetrics.xdpi
        return Math.sqrt(xinch * xinch + yinch * yinch.toDouble()) >= 6.5
    }

    private fun Context.createListPopup(): ListPopupWindow {
        val popup = ListPopupWindow(this)
        // Reads currentLanguageText, so this must be called after that field is assigned.
        popup.anchorView = currentLanguageText
        popup.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.secondary_light)))
        popup.setAdapter(createAdapter(this, controller.languageList.map { it.uppercase() }))
        // position indexes both the adapter and controller.languageList, which match because the
        // adapter was built by mapping that same list in order.
        popup.setOnItemClickListener { _, _, position, _ ->
            setDefaultLanguage(controller.languageList[position])
            controller.onLanguageChanged(
                    language = controller.languageList[position])
            popup.dismiss()
        }
        return popup
    }

    private fun createAdapter(context: Context, array: List<String>) =
            object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, array) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // simple_list_item_1 has a TextView as its root, which is what makes this cast
                    // hold.
                    val itemView = super.getView(position, convertView, parent) as TextView
                    itemView.text = array[position]
                    // The text colour is set for each item so labels stay readable on the popup's
                    // secondary_light background.
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.onPrimary))
                    return itemView
                }
            }
}
