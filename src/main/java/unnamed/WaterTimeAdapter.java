/*
 * Shows two fixed rows, Start and End, whose times come from one packed long, timeMillis, split by
 * AchievementUtils.unpackTimeOfDay. Taps are forwarded to an optional ItemClickListener with the
 * row position and the tapped view. setTimeMillis only stores the new value, so the caller must
 * refresh the adapter for the rows to show it.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class WaterTimeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener listener;
    private long timeMillis;
    /**
     * Two-slot buffer passed to unpackTimeOfDay on each bind, so no new array is created per call.
     */
    private int[] positions = new int[2];

    public WaterTimeAdapter(Context context, long timeMillis) {
        this.context = context;
        this.timeMillis = timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // There are always two rows: position 0 is the start and any other position the end.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((WaterTimeViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(WaterTimeViewHolder holder, int pos) {
        // Unpacked afresh on every row bind, so each row reflects whatever timeMillis holds at
        // that moment; index 0 feeds the start row and index 1 the end row.
        int[] values = AchievementUtils.unpackTimeOfDay(timeMillis, positions);
        if (pos == 0) {
            holder.titleView.setText(R.string.start);
            holder.timeView.setText(AchievementUtils.formatTimeOfDay(context, values[0]));
        } else {
            holder.titleView.setText(R.string.end);
            holder.timeView.setText(AchievementUtils.formatTimeOfDay(context, values[1]));
        }
    }

    public WaterTimeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_water_time, parent, false);
        return new WaterTimeViewHolder(view);
    }

    class WaterTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView timeView;

        public WaterTimeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener taps are ignored. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (listener != null) {
                listener.onItemClick(WaterTimeAdapter.this, getAdapterPosition(), v);
            }
        }
    }
}
