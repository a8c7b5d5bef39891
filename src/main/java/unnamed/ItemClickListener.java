/*
 * One listener can serve several lists. data may be null, as ClickableAdapter always sends it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a list item is clicked: the adapter, the item's position and the item's data.
 */
public interface ItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, int position, Object data);
}
