// Stands in for StickyHeaderLayoutManager of the sticky-headers library (org.zakariya.stickyheaders), which no
// Maven registry serves. Written from the app's callers only: a vertical list for a SectioningAdapter whose
// scrollToPosition brings the row to the top (as the survey screen expects of a header), and which tells a
// HeaderPositionChangedCallback where each shown section header stands. Headers are not drawn pinned here: the
// header at the top edge of the list counts as STICKY.
package org.zakariya.stickyheaders;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The library's manager derives from RecyclerView.LayoutManager, not LinearLayoutManager. It also
 * reports a TRAILING position for a header being pushed off by the next section, which this stub
 * never does.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    /** Where a section's header stands: not shown, in its own place in the list, or at the top edge. */
    public enum HeaderPosition { NONE, NATURAL, STICKY }

    public interface HeaderPositionChangedCallback {
        void onHeaderPositionChanged(int sectionIndex, View header, HeaderPosition oldPosition, HeaderPosition newPosition);
    }

    private HeaderPositionChangedCallback headerPositionChangedCallback;
    private RecyclerView recyclerView;
    /** Last reported position and view of each section header that is on screen. */
    private final Map<Integer, HeaderPosition> reportedPositions = new HashMap<>();
    private final Map<Integer, View> reportedViews = new HashMap<>();

    public StickyHeaderLayoutManager() {
        super(null, RecyclerView.VERTICAL, false);
    }

    public HeaderPositionChangedCallback getHeaderPositionChangedCallback() {
        return headerPositionChangedCallback;
    }

    public void setHeaderPositionChangedCallback(HeaderPositionChangedCallback headerPositionChangedCallback) {
        this.headerPositionChangedCallback = headerPositionChangedCallback;
        reportedPositions.clear();
        reportedViews.clear();
        if (recyclerView != null) recyclerView.requestLayout();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
        reportedPositions.clear();
        reportedViews.clear();
    }

    /** Scrolls so that the row at position is at the top of the list (as far as the rows below it allow). */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateHeaderPositions();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        updateHeaderPositions();
        return scrolled;
    }

    /**
     * Reports each shown header whose position (or view) changed since the last report. The first
     * child, when it is a header touching or above the top edge, is STICKY; other headers are
     * NATURAL. Headers that left the screen are forgotten, so they are reported afresh when shown.
     */
    private void updateHeaderPositions() {
        if (recyclerView == null) return;
        Map<Integer, HeaderPosition> positions = new HashMap<>();
        Map<Integer, View> views = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) continue;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (!(holder instanceof SectioningAdapter.HeaderViewHolder)) continue;
            int section = ((SectioningAdapter.HeaderViewHolder) holder).section;
            if (section == RecyclerView.NO_POSITION) continue;
            // In the library, the header of the section at the top stays pinned and STICKY while
            // that section's items scroll under it. Here a header is STICKY only while its own row
            // is the first child. Once it scrolls off, it is dropped without a callback.
            boolean atTop = i == 0 && getDecoratedTop(child) <= getPaddingTop();
            positions.put(section, atTop ? HeaderPosition.STICKY : HeaderPosition.NATURAL);
            views.put(section, child);
        }
        for (Iterator<Integer> it = reportedPositions.keySet().iterator(); it.hasNext(); ) {
            int section = it.next();
            if (!positions.containsKey(section)) {
                it.remove();
                reportedViews.remove(section);
            }
        }
        for (Map.Entry<Integer, HeaderPosition> entry : positions.entrySet()) {
            int section = entry.getKey();
            HeaderPosition old = reportedPositions.get(section);
            View view = views.get(section);
            if (old == entry.getValue() && reportedViews.get(section) == view) continue;
            reportedPositions.put(section, entry.getValue());
            reportedViews.put(section, view);
            if (headerPositionChangedCallback != null) {
                headerPositionChangedCallback.onHeaderPositionChanged(section, view,
                        old == null ? HeaderPosition.NONE : old, entry.getValue());
            }
        }
    }
}
