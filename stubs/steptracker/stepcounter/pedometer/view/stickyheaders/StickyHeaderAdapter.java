// Stand-in for the sticky-header list library (a sectioned RecyclerView adapter): written from its
// callers in this app; sections of one optional header and a number of items, flattened into
// adapter positions.
package steptracker.stepcounter.pedometer.view.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<StickyHeaderAdapter.ViewHolder> {
    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;

    // for each adapter position: section index, position in section (-1 for a header)
    private final ArrayList<int[]> positions = new ArrayList<>();
    private boolean dirty = true;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        int section;
        int positionInSection;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public int getSectionIndex() {
            return section;
        }

        public int getPositionInSection() {
            return positionInSection;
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

    public abstract int getSectionCount();

    public abstract int getItemCountForSection(int section);

    public boolean hasHeader(int section) {
        return false;
    }

    public boolean hasFooter(int section) {
        return false;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder holder, int section, int adapterPosition);

    public abstract void onBindItemViewHolder(ItemViewHolder holder, int section, int positionInSection, int adapterPosition);

    public void notifyAllSectionsChanged() {
        dirty = true;
        notifyDataSetChanged();
    }

    private void index() {
        if (!dirty) return;
        positions.clear();
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            if (hasHeader(s)) positions.add(new int[]{s, -1});
            int n = getItemCountForSection(s);
            for (int i = 0; i < n; i++) positions.add(new int[]{s, i});
        }
        dirty = false;
    }

    /** Section of an adapter position, or -1 when out of range. */
    int getSectionForPosition(int position) {
        index();
        return position >= 0 && position < positions.size() ? positions.get(position)[0] : -1;
    }

    /** Adapter position of a section's header, or -1 if it has none. */
    int getHeaderPosition(int section) {
        index();
        for (int p = 0; p < positions.size(); p++) {
            int[] e = positions.get(p);
            if (e[0] == section && e[1] < 0) return p;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        dirty = true;
        index();
        return positions.size();
    }

    @Override
    public int getItemViewType(int position) {
        index();
        return positions.get(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        index();
        int[] e = positions.get(position);
        holder.section = e[0];
        holder.positionInSection = e[1];
        if (e[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, e[0], position);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, e[0], e[1], position);
        }
    }
}
