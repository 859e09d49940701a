/*
 * Scrolls ScheduleView's second-week list to the header of section sectionIndex, as a Runnable
 * that can be posted to run later. The adapter should be the one bound to that list, since its
 * header positions drive that list's layout manager.
 */
package ru.welvador.presentation.screen.schedule

import org.zakariya.stickyheaders.SectioningAdapter
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

private class SecondWeekScrollRunnable(
        private val sectionIndex: Int,
        private val scheduleView: ScheduleView,
        private val daySectionIndex: Int,
        private val adapter: SectioningAdapter
) : Runnable {
    override fun run() {
        (scheduleView.secondWeekRecyclerView.layoutManager as StickyHeaderLayoutManager).scrollToPosition(adapter.getAdapterPositionForSectionHeader(sectionIndex))
    }
}
