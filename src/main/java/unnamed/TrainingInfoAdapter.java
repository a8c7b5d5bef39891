/*
 * Lists MotionState items in a RecyclerView, one item_training_info row per item. Each row uses
 * getCount as the icon's drawable id and getGoal as the title. getStreak becomes the time text
 * through WorkoutUtils.formatDuration, and isEnabled decides whether the bottom line is visible.
 * The context is held weakly and used only to inflate rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class TrainingInfoAdapter extends RecyclerView.Adapter {

    /**
     * Held weakly so the adapter does not keep the context alive. createHolder needs
     * contextRef.get() to still return it when rows are created.
     */
    WeakReference<Context> contextRef;
    /**
     * The list is kept as given, so outside changes appear only after the adapter is told to
     * refresh.
     */
    List<MotionState> items;

    public TrainingInfoAdapter(Context context, List<MotionState> list) {
        contextRef = new WeakReference<>(context);
        items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((TrainingViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(TrainingViewHolder holder, int pos) {
        MotionState item = items.get(pos);
        holder.iconView.setImageResource(item.getCount());
        holder.titleView.setText(item.getGoal());
        holder.timeView.setText(WorkoutUtils.formatDuration(item.getStreak(), true));
        // INVISIBLE rather than GONE keeps the line's space when it is hidden.
        holder.bottomLine.setVisibility(item.isEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    public TrainingViewHolder createHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(contextRef.get()).inflate(R.layout.item_training_info, parent, false);
        return new TrainingViewHolder(holderView);
    }

    public static class TrainingViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView timeView;
        public View bottomLine;

        public TrainingViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            bottomLine = itemView.findViewById(R.id.v_bottom_line);
        }
    }
}
