// Stands in for SectioningAdapter of the sticky-headers library (org.zakariya.stickyheaders), which no Maven
// registry serves. Written from the app's callers only (the schedule, session, survey and schedule-settings
// adapters and views): sections made of an optional header and items, sections that collapse to their header,
// and the notify/position calls those screens make. Kept in Java so Kotlin callers can read numberOfSections as a
// property and override with or without nullable types.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A RecyclerView adapter over sections. Each section gives, in adapter order, its header (when
 * doesSectionHaveHeader says so) and then its items, unless the section is collapsed.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    /**
     * Only header and item rows exist in this stub. The library also puts a ghost-header row after
     * each header and can add footer rows, so its adapter positions differ from these.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    /** Holder of one row; section is set on every bind. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        int section = RecyclerView.NO_POSITION;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Flattened rows as last built: for each adapter position its section and item index (-1 = header). */
    private final List<int[]> rows = new ArrayList<>();
    /** For each section: first adapter position, whether a header is shown, number of rows shown. */
    private final List<int[]> sections = new ArrayList<>();
    private final Set<Integer> collapsed = new HashSet<>();
    private boolean built = false;

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    private void build() {
        rows.clear();
        sections.clear();
        int count = getNumberOfSections();
        for (int s = 0; s < count; s++) {
            int first = rows.size();
            boolean header = doesSectionHaveHeader(s);
            if (header) rows.add(new int[]{s, -1});
            if (!collapsed.contains(s)) {
                int items = getNumberOfItemsInSection(s);
                for (int i = 0; i < items; i++) rows.add(new int[]{s, i});
            }
            sections.add(new int[]{first, header ? 1 : 0, rows.size() - first});
        }
        built = true;
    }

    private void ensureBuilt() {
        if (!built) build();
    }

    @Override
    public int getItemCount() {
        ensureBuilt();
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        ensureBuilt();
        return rows.get(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and item user types are always 0 in this stub. The library takes them from
        // getSectionHeaderUserType and getSectionItemUserType for each section and item.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ensureBuilt();
        int[] row = rows.get(position);
        holder.section = row[0];
        if (row[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, row[0], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, row[0], row[1], 0);
        }
    }

    // ---- sections and positions

    public boolean isSectionCollapsed(int sectionIndex) {
        return collapsed.contains(sectionIndex);
    }

    /**
     * Collapsing hides the section's items (its header stays); expanding shows them again. The
     * rows in between are removed or inserted, so the list animates only that section.
     */
    public void setSectionIsCollapsed(int sectionIndex, boolean isCollapsed) {
        if (isCollapsed == collapsed.contains(sectionIndex)) return;
        ensureBuilt();
        if (isCollapsed) collapsed.add(sectionIndex); else collapsed.remove(sectionIndex);
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            build();
            return;
        }
        int[] before = sections.get(sectionIndex);
        build();
        int[] after = sections.get(sectionIndex);
        int itemsStart = before[0] + before[1];
        int change = after[2] - before[2];
        if (change > 0) notifyItemRangeInserted(itemsStart, change);
        else if (change < 0) notifyItemRangeRemoved(itemsStart, -change);
    }

    /** Adapter position of the section's header, or RecyclerView.NO_POSITION when it shows none. */
    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        ensureBuilt();
        if (sectionIndex < 0 || sectionIndex >= sections.size()) return RecyclerView.NO_POSITION;
        int[] section = sections.get(sectionIndex);
        return section[1] == 1 ? section[0] : RecyclerView.NO_POSITION;
    }

    /** Section the row at adapterPosition belongs to, or RecyclerView.NO_POSITION for no such row. */
    public int getSectionForAdapterPosition(int adapterPosition) {
        ensureBuilt();
        if (adapterPosition < 0 || adapterPosition >= rows.size()) return RecyclerView.NO_POSITION;
        return rows.get(adapterPosition)[0];
    }

    /**
     * Index within sectionIndex of the item at adapterPosition, or RecyclerView.NO_POSITION when
     * that row is not an item of that section.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        ensureBuilt();
        if (adapterPosition < 0 || adapterPosition >= rows.size()) return RecyclerView.NO_POSITION;
        int[] row = rows.get(adapterPosition);
        return row[0] == sectionIndex && row[1] >= 0 ? row[1] : RecyclerView.NO_POSITION;
    }

    // ---- change notifications: the data has already changed; positions before the change come from the
    // rows built last time.

    /** Everything may have changed: rows are rebuilt; collapsed sections stay collapsed while they exist. */
    public void notifyAllSectionsDataSetChanged() {
        int count = getNumberOfSections();
        collapsed.removeIf(s -> s >= count);
        build();
        notifyDataSetChanged();
    }

    /** The rows of sectionIndex are gone: the section was removed or now shows no rows. */
    public void notifySectionRemoved(int sectionIndex) {
        ensureBuilt();
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            notifyAllSectionsDataSetChanged();
            return;
        }
        int[] before = sections.get(sectionIndex);
        int oldSectionCount = sections.size();
        if (getNumberOfSections() == oldSectionCount - 1) {
            // the section left the data: later sections move one index down with their collapsed state
            Set<Integer> moved = new HashSet<>();
            for (int s : collapsed) {
                if (s < sectionIndex) moved.add(s);
                else if (s > sectionIndex) moved.add(s - 1);
            }
            collapsed.clear();
            collapsed.addAll(moved);
        }
        int oldCount = rows.size();
        build();
        if (rows.size() == oldCount - before[2]) {
            if (before[2] > 0) notifyItemRangeRemoved(before[0], before[2]);
        } else {
            notifyDataSetChanged();
        }
    }

    /** Item itemIndex of sectionIndex was removed from the data. */
    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        ensureBuilt();
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            notifyAllSectionsDataSetChanged();
            return;
        }
        int[] before = sections.get(sectionIndex);
        int position = before[0] + before[1] + itemIndex;
        boolean shown = !collapsed.contains(sectionIndex) && position < before[0] + before[2];
        int oldCount = rows.size();
        build();
        if (!shown && rows.size() == oldCount) return;
        if (shown && rows.size() == oldCount - 1) notifyItemRemoved(position);
        else notifyDataSetChanged();
    }

    /** Item itemIndex of sectionIndex changed: its row is bound again. */
    public void notifySectionItemChanged(int sectionIndex, int itemIndex) {
        ensureBuilt();
        if (sectionIndex < 0 || sectionIndex >= sections.size() || collapsed.contains(sectionIndex)) return;
        int[] section = sections.get(sectionIndex);
        if (itemIndex < 0 || itemIndex >= section[2] - section[1]) return;
        notifyItemChanged(section[0] + section[1] + itemIndex);
    }
}
