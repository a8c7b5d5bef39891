/*
 * Extends WeekAdapter with two leading rows. Position 0 is a plan status header with the completed
 * count, level icon and percent, and position 1 is a spacer. Positions from 2 onward are
 * WeekAdapter's own rows, shifted down by two. The header's percent is computed only in the
 * constructor, from the inherited completedCount and totalDays, and is never recomputed.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class PlanStatusAdapter extends WeekAdapter {

    private int levelIcon;
    private int percent = 0;

    public PlanStatusAdapter(Context context, int level, List<WorkoutRecord> workouts) {
        // Passes up the application context rather than the context it was given.
        super(context.getApplicationContext(), workouts, 1, null, 0);
        levelIcon = getLevelIcon(level);

        // Overwrites the inherited totalDays with the list size before deriving the percent.
        // completedCount is read as the super constructor left it.
        totalDays = workouts.size();
        // Integer percent that truncates: 7 of 28 gives 25, 2 of 3 gives 66. An empty workout list
        // shows 0.
        percent = totalDays > 0 ? completedCount * 100 / totalDays : 0;
    }

    /**
     * Levels 2 and 3 have their own icons; every other value, including 0 and negatives, gets the
     * level 1 icon.
     */
    public static int getLevelIcon(int level) {
        int icon = R.drawable.ic_level_1;
        switch (level) {
            case 2:
                icon = R.drawable.ic_level_2;
                break;
            case 3:
                icon = R.drawable.ic_level_3;
                break;
        }

        return icon;
    }

    @Override
    public int getItemCount() {
        // weekCount week rows, plus the header and the spacer.
        return weekCount + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Fixed positions: 0 is the header, 1 the spacer (type 2), and every later position a week
        // row (type 1).
        switch (position) {

            case 0:
                return 0;

            case 1:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The header's horizontal and vertical padding come from dimension resources and are set
        // in code on the inflated view.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_my_plan_status, parent, false);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.my_plan_item_horizontal_spacing);
            int paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.my_plan_item_vertical_spacing);
            view.setPadding(padding, paddingVertical, padding, paddingVertical);
            PlanStatusHolder holder = new PlanStatusHolder(view);
            WorkoutUtils.applyRegularFont(holder.completeView, false);
            return holder;
        } else if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_my_plan_padding, parent, false);
        // The spacer has no views to bind, so an empty anonymous holder is enough.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        // Spacer rows (type 2) skip both branches and stay as inflated.
        if (type == 0) {
            PlanStatusHolder h = (PlanStatusHolder) holder;
            h.completeView.setText(String.valueOf(completedCount));
            h.levelView.setImageResource(levelIcon);

            // Dividing by 100f turns 25 into 0.25 for the text, while the bar takes the integer 25
            // directly.
            h.progressText.setText(AchievementUtils.formatPercent(holder.itemView.getContext(), percent / 100.0f, 0));
            h.progressBar.setProgress(percent);

        } else if (type == 1) {
            // Removes the two leading rows so WeekAdapter binds its own index; for example,
            // position 2 binds week row 0. The background is set afterwards, so it replaces any
            // background the superclass set.
            super.onBindViewHolder(holder, position - 2);
            holder.itemView.setBackgroundResource(R.color.wp_white_6);
        }
    }

    public static class PlanStatusHolder extends RecyclerView.ViewHolder {
        public final TextView completeView;
        public final ImageView levelView;
        public final TextView progressText;
        public final ProgressBar progressBar;

        public PlanStatusHolder(View itemView) {
            super(itemView);
            completeView = itemView.findViewById(R.id.tv_complete);
            levelView = itemView.findViewById(R.id.iv_level);
            progressText = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }
}
