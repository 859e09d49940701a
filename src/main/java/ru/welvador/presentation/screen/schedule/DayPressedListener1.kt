/*
 * Toggles whether a tapped section of a SectioningAdapter-backed list is collapsed.
 */
package ru.welvador.presentation.screen.schedule

import org.jetbrains.anko.recyclerview.v7._RecyclerView
import org.zakariya.stickyheaders.SectioningAdapter
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

private class DayPressedListener1(private val recyclerView: _RecyclerView) : (Int) -> Unit {
    override fun invoke(section: Int) {
        val adapter = recyclerView.adapter as SectioningAdapter

        adapter.setSectionIsCollapsed(section, !adapter.isSectionCollapsed(section))

        // Scrolls only after an expand, bringing the reopened section's header into view;
        // collapsing leaves the scroll position alone.
        if (!adapter.isSectionCollapsed(section))
            (recyclerView.layoutManager as StickyHeaderLayoutManager).scrollToPosition(adapter.getAdapterPositionForSectionHeader(section))
    }
}
