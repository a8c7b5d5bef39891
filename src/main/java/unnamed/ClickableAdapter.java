/*
 * Collects row clicks from its holders and passes them to one listener, which can be replaced at
 * any time.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter whose ClickableViewHolders report clicks on their rows to one ItemClickListener.
 */
public abstract class ClickableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    void dispatchItemClick(int position) {
        if (listener != null) {
            // data is always null, so listeners must look up the item by position. With no
            // listener, clicks are dropped.
            listener.onItemClick(this, position, null);
        }
    }
}
