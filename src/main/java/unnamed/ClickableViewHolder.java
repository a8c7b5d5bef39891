/*
 * Turns a row click into a position report to the adapter the holder was built with.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that, once set as its row's click listener, reports the adapter position of a click to
 * its ClickableAdapter.
 */
public class ClickableViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ClickableAdapter adapter;

    public ClickableViewHolder(View itemView, ClickableAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is -1 while a row is being removed or before layout, and that value
        // is passed on unchecked.
        adapter.dispatchItemClick(getAdapterPosition());
    }
}
