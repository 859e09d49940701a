/*
 * Feeds a ViewPager with one page for each entry of ScheduleView.scheduleDays. Each page is a
 * FrameLayout holding a RecyclerView with sticky headers that shows only that day. Pages are built
 * in instantiateItem and removed in destroyItem. The page view itself is the key object, which is
 * why isViewFromObject compares by equality.
 */
package ru.welvador.presentation.screen.schedule

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import java.util.Calendar
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4._ViewPager
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

class ScheduleDayPagerAdapter(private val viewPager: _ViewPager, private val scheduleView: ScheduleView) : PagerAdapter() {

    /**
     * This is read on every call, so after scheduleDays changes the pager must be told through
     * notifyDataSetChanged.
     */
    override fun getCount(): Int = scheduleView.scheduleDays.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): FrameLayout =
            viewPager.context.frameLayout {
                recyclerView {
                    layoutManager = StickyHeaderLayoutManager()
                    // Each page's adapter gets a one-element list holding the day at this
                    // position, plus an empty lambda as its second argument.
                    adapter = ScheduleAdapter(listOf(scheduleView.scheduleDays[position]), {})
                }

                // The page attaches itself to the container before it is returned, because
                // PagerAdapter expects instantiateItem to add the view. destroyItem later removes
                // that same view.
                container.addView(this)
            }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    // The page of the current day is marked with a bullet
    override fun getPageTitle(position: Int): String {
        // Era, year, month and day of year must all match now, so the same calendar day in another
        // year gets no bullet.
        return scheduleView.dateFormat.format(scheduleView.scheduleDays[position].date.timeInMillis) + if (scheduleView.scheduleDays[position].date.run {
                    val now = Calendar.getInstance()
                    get(Calendar.ERA) == now.get(Calendar.ERA) &&
                            get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                            get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                            get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                }
                ) " •" else ""
    }
}
