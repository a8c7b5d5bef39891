/*
 * Lists a plan's workouts as one flat list that mixes week-title entries with WorkoutRecord days,
 * where each item's class decides its row type. bindHolder numbers each day within its week using
 * the day index and weekSize, shows walk, fast-walk or cool-down times, and marks done and current
 * days. A week title shows its icon only when a later week follows. setItems replaces the list and
 * the week size together and refreshes all rows. Taps on a day row, or on a week title's icon,
 * call the listener with the position and no payload.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class WorkoutListAdapter extends RecyclerView.Adapter {

    List<Object> items;
    /**
     * Days per week. It must not be zero, since bindHolder divides by it.
     */
    int weekSize;
    ItemClickListener listener;
    /**
     * Resolved once in the constructor, so binding does not look the colors up on every row.
     */
    final int whiteColor;
    final int darkColor;

    public WorkoutListAdapter(Context context, List<Object> itemList, int size, ItemClickListener listener) {
        items = itemList;
        weekSize = size;
        whiteColor = ContextCompat.getColor(context, R.color.white);
        darkColor = ContextCompat.getColor(context, R.color.dark_10);
        this.listener = listener;
    }

    public void setItems(List<Object> itemList, int size) {
        items = itemList;
        weekSize = size;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WorkoutHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0: workout day, 1: week title
    @Override
    public int getItemViewType(int position) {
        // Any item that is not a WorkoutRecord is treated as a week title and must be a
        // CharSequence, because bindHolder casts it.
        if (items.get(position) instanceof WorkoutRecord) {
            return 0;
        } else {
            return 1;
        }
    }

    public WorkoutHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        int layoutId = R.layout.item_plan_workout;
        if (viewType == 1) {
            layoutId = R.layout.item_plan_week_title;
        }

        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);

        return new WorkoutHolder(view, viewType);
    }

    public void bindHolder(WorkoutHolder holder, int position) {
        Context context = holder.itemView.getContext();
        switch (getItemViewType(position)) {
            case 0: {

                WorkoutRecord workout = (WorkoutRecord) items.get(position);
                // Maps the 1-based day index into 1..weekSize. With weekSize 7, day 9 gives (8 %
                // 7) + 1 = 2, and day 7 gives 7.
                int dayNumber = ((workout.getDayIndex() - 1) % weekSize + 1);
                holder.titleView.setText(context.getString(R.string.day_index, String.valueOf(dayNumber)));

                holder.walkIcon.setImageResource(R.drawable.ic_wp_walk_normal);
                holder.walkTimeView.setText(WorkoutUtils.formatDuration(workout.getNormalWalkTime(), true));

                // Both views are made visible first, because a reused holder may have hidden them
                // for a previous day.
                holder.fastIcon.setVisibility(View.VISIBLE);
                holder.fastTimeView.setVisibility(View.VISIBLE);
                int fastTime = workout.getFastWalkTime();
                // The second slot shows fast-walk time when there is any, otherwise cool-down
                // time. When neither is above zero, the slot is hidden but keeps its space.
                if (fastTime > 0) {
                    holder.fastIcon.setImageResource(R.drawable.ic_wp_walk_fast);
                    holder.fastTimeView.setText(WorkoutUtils.formatDuration(fastTime, true));
                } else {

                    int coolEndTime = workout.getCoolDownTime();
                    if (coolEndTime <= 0) {
                        holder.fastIcon.setVisibility(View.INVISIBLE);
                        holder.fastTimeView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.fastIcon.setImageResource(R.drawable.ic_wp_cool_down);
                        holder.fastTimeView.setText(WorkoutUtils.formatDuration(coolEndTime, true));
                    }

                }

                // Reset to the unselected background before the done check, so a recycled row does
                // not keep an earlier selection.
                holder.markerIcon.setBackgroundResource(R.drawable.shape_workout_bg_unselect);
                if (workout.done) {
                    holder.markerIcon.setImageResource(R.drawable.ic_workout_status_check);
                    holder.markerIcon.setBackgroundResource(R.drawable.shape_workout_bg_select);
                } else {
                    holder.markerIcon.setImageResource(R.drawable.ic_workout_status_arrow);
                }


                // The current day gets the highlighted background, the selected marker and dark
                // title text, whether or not it is done; all other days use white text.
                if (workout.isCurrent()) {
                    holder.itemView.setBackgroundResource(R.drawable.plan_workout_bg1);
                    holder.markerIcon.setBackgroundResource(R.drawable.shape_workout_bg_select);
                    holder.titleView.setTextColor(darkColor);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.plan_workout_bg0);
                    holder.titleView.setTextColor(whiteColor);
                }
                break;
            }
            case 1: {
                CharSequence title = (CharSequence) items.get(position);
                holder.titleView.setText(title);
                // Index where the next week title would sit if every week has weekSize days. With
                // weekSize 7 and 16 items (two titles and 14 days), the title at 0 gives 8 < 15,
                // so the icon shows; the title at 8 gives 16, so the icon is hidden.
                int next = position + weekSize + 1;
                if (next < items.size() - 1) {
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }

    }

    class WorkoutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView iconView;

        ImageView walkIcon;
        TextView walkTimeView;

        ImageView fastIcon;
        TextView fastTimeView;

        ImageView markerIcon;

        public WorkoutHolder(View itemView, int type) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            walkTimeView = itemView.findViewById(R.id.tv_walk_time_data);
            fastTimeView = itemView.findViewById(R.id.tv_fast_time_data);

            walkIcon = itemView.findViewById(R.id.iv_walk_icon);
            fastIcon = itemView.findViewById(R.id.iv_fast_icon);

            markerIcon = itemView.findViewById(R.id.iv_marker);
            iconView = itemView.findViewById(R.id.iv_icon);

            // Day rows are clickable as a whole. Week titles are clickable only through their icon
            // view, which the title layout must contain.
            switch (type) {
                case 0:
                    itemView.setOnClickListener(this);
                    break;
                case 1:
                    iconView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The payload is null for both row types, so the listener tells them apart by
                // position.
                listener.onItemClick(WorkoutListAdapter.this, getAdapterPosition(), null);
            }
        }
    }
}
