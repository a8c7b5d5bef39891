/*
 * Lists CardInfo cards in a RecyclerView, picking each row's layout from the card's depth and
 * passing row taps to an ItemClickListener. getItemViewType reports the depth, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the holder. The card's isEnabled flag
 * picks the selected or plain background.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class PlanAdapter extends RecyclerView.Adapter {
    ItemClickListener listener;
    List<CardInfo> items;

    /**
     * One holder type serves both layouts; it looks up icon, title and description in either, and
     * depth-1 rows set only the title.
     */
    class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        TextView desc;

        public PlanViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);

            WorkoutUtils.applyBoldFont(title, true);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped when no listener is set; the position passed is the holder's
            // current adapter position.
            if (listener != null) {
                getItemViewType();
                listener.onItemClick(PlanAdapter.this, getAdapterPosition(), v);
            }
        }
    }

    public PlanAdapter(List<CardInfo> userPrimary) {
        this.items = userPrimary;
    }

    /**
     * View type 1 uses the steps layout; every other type, including 0, falls back to the goals
     * layout.
     */
    public PlanViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int res = R.layout.item_plan_goals;
        switch (viewType) {
        case 1:
            res = R.layout.item_plan_steps;
            break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(res, parent,
                false);
        return new PlanViewHolder(v);
    }

    public void setClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Depth 0 fills icon, title and description, depth 1 fills only the title, and any other depth
     * gets only the background.
     */
    public void bindViewHolder(PlanViewHolder holder, int position) {
        final CardInfo info = items.get(position);

        if (info.isEnabled()) {
            holder.itemView.setBackgroundResource(R.drawable.plan_goal_bg_selected);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.plan_goal_bg);
        }

        switch (info.getDepth()) {
        case 0:
            holder.icon.setImageResource(info.getPosition());
            holder.title.setText(info.getLimit());
            holder.desc.setText(info.getCapacity());
            break;
        case 1:
            holder.title.setText(info.getCaption());

            break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position reports type 0, which gets the goals layout.
        return items != null && items.size() > position ? items.get(position)
                .getDepth() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PlanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
