/*
 * Renders a list of warm-up exercises on top of PrefAdapter, with style 30 for a section title and
 * style 29 for an exercise row showing an icon, a name and a description. Layout choice, holder
 * creation and binding go through the base class hooks. Only exercise rows are clickable, and they
 * report their adapter position to the shared listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class WarmupListAdapter extends PrefAdapter {

    public WarmupListAdapter(Context context, List<DialogOptions> asset) {
        super(context, asset);
    }

    @Override
    public int resolveLayoutId(int style, int rawLayout) {
        // Other styles fall back to the layout the base class passes in.
        switch (style) {
            case 29:
                return R.layout.item_stretch_workout;
            case 30:
                return R.layout.item_stretch_title;
        }
        return rawLayout;
    }

    @Override
    public PrefViewHolder newViewHolder(View itemView, int style) {
        return createItemHolder(itemView, style);
    }

    @Override
    public void bindItemDetails(PrefViewHolder holder, DialogOptions dialogOptions, int position) {
        bindData((WarmupViewHolder) holder, dialogOptions, position);
    }

    public void bindData(WarmupViewHolder holder, DialogOptions dialogOptions, int position) {
        int style = holder.viewType;

        switch (style) {
            case 29: {
                // The icon is only set when the view is a WarmupActionImageView. With no callback,
                // the getMinWidth value is used as a drawable id; otherwise the callback is handed
                // to the view.
                if (holder.icon instanceof WarmupActionImageView) {
                    if (dialogOptions.getCallback() == null) {
                        holder.icon.setImageResource(dialogOptions.getMinWidth());
                    } else {
                        ((WarmupActionImageView) holder.icon).setWarmUpAction(dialogOptions.getCallback());
                    }
                }
                holder.title.setText(dialogOptions.getTitle());
                // The footer text fills the description line.
                holder.description.setText(dialogOptions.getFooter());
            }
            break;
            case 30:
                holder.title.setText(dialogOptions.getTitle());
                break;
        }
    }

    public WarmupViewHolder createItemHolder(View itemView, int style) {
        return new WarmupViewHolder(itemView, style);
    }



    class WarmupViewHolder extends PrefViewHolder {

        public WarmupViewHolder(View view, int style) {
            super(view, style);

            // Title rows only get a bold title; exercise rows also bold the description and
            // register for clicks, which onClick then limits to style 29.
            switch (style) {
                case 30: {
                    WorkoutUtils.applyBoldFont(title, true);
                    return;
                }
                case 29:
                    WorkoutUtils.applyBoldFont(title, true);
                    WorkoutUtils.applyBoldFont(description, true);

                    itemView.setOnClickListener(this);
                    return;
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (listener != null) {
                final int style = getItemViewType();
                switch (style) {
                    case 29:
                        listener.onItemClick(WarmupListAdapter.this, getAdapterPosition(), null);
                        break;
                }
            }
        }
    }
}
