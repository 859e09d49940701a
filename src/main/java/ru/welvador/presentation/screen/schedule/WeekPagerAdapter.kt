/*
 * Pages through exactly two study weeks whose views already exist as children of a
 * NonSwipeableViewPager. instantiateItem hands back the existing child at the position, and
 * destroyItem leaves it attached. Page titles name the first or second week and add a bullet to
 * the current one.
 */
package ru.welvador.presentation.screen.schedule

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import java.util.Calendar
import ru.welvador.R
import ru.welvador.extensions.getCurrentStudyWeek
import ru.welvador.presentation.view.NonSwipeableViewPager

class WeekPagerAdapter(private val viewPager: NonSwipeableViewPager) : PagerAdapter() {
    /**
     * Subtracting 1 maps week value 1 to page 0 and value 2 to page 1, so it can be compared with
     * page positions in getPageTitle.
     */
    val currentWeek = Calendar.getInstance().getCurrentStudyWeek().value - 1

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        return viewPager.getChildAt(position)
    }

    override fun getPageTitle(position: Int): CharSequence {
        val builder = StringBuilder(when (position) {
            0 -> viewPager.context.getString(R.string.schedule_first_week)
            1 -> viewPager.context.getString(R.string.schedule_second_week)
            else -> ""
        })

        // For example, when currentWeek is 1, page 1 gets the second-week string followed by " •".
        builder.append(if (position == currentWeek) " •" else "")

        return builder.toString()
    }

    /**
     * Intentionally removes nothing: the pages are the pager's own children, and instantiateItem
     * returns them again.
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
    }

    override fun getCount(): Int = 2
}
