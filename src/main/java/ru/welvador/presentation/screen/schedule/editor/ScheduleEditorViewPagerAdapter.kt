/*
 * Builds one scrollable list page per day for the editor's pager, and removes it when the pager
 * drops that page. Each page gets an id derived from its one-based number, which the move and
 * scroll runnables use to find the current list. Each page also gets a scroll listener for the
 * guide, kept in a map so that destroyItem can unregister it.
 */
package ru.welvador.presentation.screen.schedule.editor

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.support.v4._ViewPager
import org.jetbrains.anko.topPadding

import ru.welvador.R

class ScheduleEditorViewPagerAdapter(
        private val viewPager: _ViewPager,
        private val getSelectedDay: () -> Int,
        private val pageCount: Int,
        private val translationX: Int,
        private val translationAnimationDuration: Long,
        val scrollForCompleteGuide: Int,
        val editorView: ScheduleEditorView
) : PagerAdapter() {
    /**
     * Keyed by page view, with an entry only from instantiateItem until destroyItem for that page.
     */
    private val scrollListeners = mutableMapOf<View, ScheduleEditorViewScrollListener>()

    override fun getCount() = pageCount

    /**
     * instantiateItem returns the page view itself as its key object.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int) =
            with(viewPager) {
                context.customView<HorizontalTranslationScrollView> {
                    // The runnables use the same formula: abs of the hash of "item N", where N is
                    // position + 1, so position 0 uses "item 1".
                    id = abs("item ${position + 1}".hashCode())
                    // Page position 0 reads day 1 of the controller's map, and getValue throws if
                    // that day is missing.
                    adapter = (
                            ScheduleEditAdapter(
                                    editorView.controller.scheduleDayMap.getValue(position + 1),
                            getSelectedDay,
                            ScheduleEditorViewItemPressedReference(editorView.controller),
                            ScheduleEditorViewItemLongClickReference(editorView),
                            ScheduleEditorViewScheduleDropReference(editorView.controller))
                    )
                    horizontalPadding = dip(8)
                    topPadding = dip(8)
                    translation = this@ScheduleEditorViewPagerAdapter.translationX
                    animationDuration = translationAnimationDuration
                    clipToPadding = false
                    clipChildren = false
                    notifyDataSetChanged()
                    // Starts at 0, and the listener overwrites it during the swipe step, giving
                    // the baseline for the scroll step.
                    val lastScroll = Ref.IntRef()
                    lastScroll.element = 0
                    val scrollListener = ScheduleEditorViewScrollListener(
                            this,
                            lastScroll,
                            this@ScheduleEditorViewPagerAdapter,
                            position
                    )
                    scrollListeners[this] = scrollListener
                    viewTreeObserver.addOnScrollChangedListener(scrollListener)
                }.also {
                    it.layoutParams = ViewPager.LayoutParams()
                    container.addView(it)
                }
            }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // Unregisters from this page's own observer before the view is removed, so the listener
        // does not outlive the page.
        scrollListeners.remove(view as View)?.let {
            view.viewTreeObserver.removeOnScrollChangedListener(it)
        }
        container.removeView(view as HorizontalTranslationScrollView)
    }

    /**
     * Titles are shifted by one, like the day map, and a missing entry yields an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence = viewPager
            .context
            .resources
            .getStringArray(R.array.schedule_days).getOrNull(position + 1) ?: ""
}
