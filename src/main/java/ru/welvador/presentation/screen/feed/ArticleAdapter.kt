/*
 * Shows articles in a RecyclerView and adds one footer row after them while isMaybeMore returns
 * true. getItemViewType picks the footer, portrait or regular type, onCreateViewHolder builds the
 * matching item view and holder, and onBindViewHolder fills in the picture, title and date.
 * Binding the footer calls scrollToBottomListener instead. Language, footer and orientation are
 * read through lambdas on every call, so they follow the caller's current state without a new
 * adapter.
 */
package ru.welvador.presentation.screen.feed

import android.os.Build
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

import ru.welvador.R
import ru.welvador.domain.model.Article

/**
 * The list is kept by reference, so after the caller changes it the adapter has to be notified for
 * counts and positions to stay in step.
 */
class ArticleAdapter(
        private val articleList: List<Article>,
        private val getLanguage: () -> String,
        private val isMaybeMore: () -> Boolean,
        private val isPortrait: () -> Boolean,
        private val pressedListener: (position: Int) -> Unit,
        private val scrollToBottomListener: () -> Unit
) : RecyclerView.Adapter<ArticleAdapter.BaseViewHolder>() {

    /**
     * These are the only accepted view types; onCreateViewHolder throws IllegalStateException for
     * any other value.
     */
    companion object {
        const val ARTICLE_VIEW_TYPE = 0
        const val PORTRAIT_ARTICLE_VIEW_TYPE = 1
        const val PROGRESS_VIEW_TYPE = 2
    }

    /**
     * A new formatter is built on every bind, giving day, full month name and year. From API 21
     * the month name follows the language tag from getLanguage; below that Locale.forLanguageTag
     * is unavailable, so the device locale is used.
     */
    private fun dateFormat(): SimpleDateFormat {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SimpleDateFormat("d MMMM yyyy", Locale.forLanguageTag(getLanguage()))
        } else {
            SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The extra item after the last article is the loading footer
        return when (articleList.size) {
            // Example: with 10 articles the footer sits at position 10, and getItemCount only
            // reaches 11 rows, so position 10 is only requested, when isMaybeMore is true.
            position -> PROGRESS_VIEW_TYPE
            else -> if (isPortrait()) PORTRAIT_ARTICLE_VIEW_TYPE else ARTICLE_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        return articleList.size + if (isMaybeMore()) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            PROGRESS_VIEW_TYPE -> ProgressViewHolder(ProgressItemView(parent.context))
            PORTRAIT_ARTICLE_VIEW_TYPE -> PortraitArticleViewHolder(PortraitArticleItemView(parent.context))
            ARTICLE_VIEW_TYPE -> ArticleViewHolder(ArticleItemView(parent.context))
            else -> throw IllegalStateException()
        }
    }

    /**
     * Article holders index articleList by position directly, which holds because the only
     * position past the list is the footer, and it never gets an article holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ArticleViewHolder) {
            val article = articleList[position]
            with(holder.view) {
                // The lambda captures the position at bind time and hands it to pressedListener on
                // click.
                setOnClickListener { pressedListener(position) }
                // Glide shows the same drawable while loading, when the load fails and when
                // imageLink is null.
                Glide.with(picture)
                        .load(article.imageLink)
                        .placeholder(R.drawable.bg_image_placeholder)
                        .error(R.drawable.bg_image_placeholder)
                        .fallback(R.drawable.bg_image_placeholder)
                        .into(picture)
                title.text = article.title
                // publicationDate is treated as milliseconds since the epoch, as Date(Long)
                // expects.
                date.text = dateFormat().format(Date(article.publicationDate))
            }
        } else if (holder is PortraitArticleViewHolder) {
            val article = articleList[position]
            with(holder.view) {
                setOnClickListener { pressedListener(position) }
                Glide.with(picture)
                        .load(article.imageLink)
                        .placeholder(R.drawable.bg_image_placeholder)
                        .error(R.drawable.bg_image_placeholder)
                        .fallback(R.drawable.bg_image_placeholder)
                        .into(picture)
                title.text = article.title
                date.text = dateFormat().format(Date(article.publicationDate))
            }
        } else if (holder is ProgressViewHolder) {
            // This runs each time the footer is bound, so the listener can be called again for the
            // same footer when it is rebound.
            scrollToBottomListener()
        }
    }

    /**
     * Common parent type that lets the adapter return any of its three holders.
     */
    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Full width and content height are set here because the item view is built in code and has no
     * layout params from a parent yet.
     */
    class ArticleViewHolder(val view: ArticleItemView) : BaseViewHolder(view) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }

    class PortraitArticleViewHolder(val view: PortraitArticleItemView) : BaseViewHolder(view) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }

    class ProgressViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }
}
