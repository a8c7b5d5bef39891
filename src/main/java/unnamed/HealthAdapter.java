/*
 * Binds a list of HealthItem rows into a RecyclerView, where each row uses one of three layouts
 * chosen by the item's own view type: a water-cup row, a chart row with current and previous
 * values, or a BMI row. onCreateViewHolder passes the type to createHolder, which inflates the
 * layout and stores the type in the holder. bindHolder later fills the holder according to that
 * stored type. Taps on a cup or on the action text go to the single ItemClickListener set through
 * setListener, along with the adapter and the row position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.widgets.HealthBMILayout;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;

public class HealthAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    private List<HealthItem> items;
    ItemClickListener listener;

    /**
     * The context argument is not used.
     */
    public HealthAdapter(Context context, List<HealthItem> list) {
        items = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HealthViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item picks its own layout. A value other than 0, 1 or 2 gets the water layout in
        // createHolder and nothing bound in bindHolder.
        return items.get(position).getViewType();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(HealthViewHolder holder, int position) {
        HealthItem item = items.get(position);
        // Switches on the type stored at creation, which equals this position's view type because
        // RecyclerView only reuses holders within one view type.
        switch (holder.viewType) {
            case 0: {
                // The value is truncated to an int cup count, and the extra must be a String or
                // null, or the cast throws.
                holder.waterCupView.setCups((int) item.getValue(), item.getSequences(), (String) item.getExtra());
                break;
            }

            case 1: {
                // Needs at least two entries: index 0 is the current value and index 1 the
                // previous one.
                CharSequence[] list = item.getSequences();
                holder.currentDataView.setText(list[0]);
                holder.lastDataView.setText(list[1]);
                Object obj = item.getExtra();
                // If the extra is an array, it needs at least two slots: a ChartData to draw and
                // an Integer background resource for the previous-value text. A slot holding
                // anything else is skipped.
                if (obj instanceof Object[]) {
                    Object[] objs = (Object[]) obj;
                    if (objs[0] instanceof ChartData) {
                        holder.chartView.setData((ChartData) objs[0]);
                        // Set after the data, so the chart shows at most 30 x units at a time.
                        holder.chartView.setVisibleXRange(30);
                    }
                    if (objs[1] instanceof Integer) {
                        holder.lastDataView.setBackgroundResource((int) objs[1]);
                    }
                }
                // Returns early, so chart rows never receive the summary text set below.
                return;
            }
            case 2: {
                // An empty title leaves the BMI layout's own title in place.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    holder.titleView.setText(item.getTitle());
                }
                holder.bmiView.setBmiValue(item.getValue());
                break;
            }
            default:
                return;
        }
        // Only water and BMI rows reach this line.
        holder.valueView.setText(item.getSummary());
    }

    public HealthViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_health_water;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 0: water cups, 1: weight chart, 2: BMI
        switch (viewType) {
            case 0:
                layoutId = R.layout.item_health_water;
                break;
            case 1:
                layoutId = R.layout.item_health_weight_chart;
                break;
            case 2:
                layoutId = R.layout.item_health_bmi;
                break;
        }
        View view = inflater.inflate(layoutId, parent, false);

        return new HealthViewHolder(view, viewType);
    }

    class HealthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, WaterCupLayout.CupClickListener {

        TextView titleView;
        TextView valueView;
        TextView actionView;

        TextView lastDataView;
        TextView currentDataView;

        WaterCupLayout waterCupView;
        ChartView2 chartView;
        HealthBMILayout bmiView;

        /**
         * Layout type recorded at creation and read by bindHolder.
         */
        int viewType;

        public HealthViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            titleView = itemView.findViewById(R.id.tv_title);
            valueView = itemView.findViewById(R.id.tv_value);
            actionView = itemView.findViewById(R.id.tv_action);

            currentDataView = itemView.findViewById(R.id.tv_current_data);
            lastDataView = itemView.findViewById(R.id.tv_last_data);
            chartView = itemView.findViewById(R.id.cc_weight);

            // The cup and BMI views are the row roots themselves, so each field is set only for
            // its own layout and stays null otherwise.
            if (itemView instanceof WaterCupLayout) {
                waterCupView = (WaterCupLayout) itemView;
                waterCupView.setmListener(this);
            } else if (itemView instanceof HealthBMILayout) {
                bmiView = (HealthBMILayout) itemView;
            }
            // Not null-checked, so every layout inflated by createHolder needs a tv_action view.
            actionView.setOnClickListener(this);
        }

        @Override
        public void onCupClick(int value) {
            // Only water rows report cup taps, and the tapped cup value is passed as the payload.
            if (listener != null && getItemViewType() == 0) {
                listener.onItemClick(HealthAdapter.this, getAdapterPosition(), value);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null && v.getId() == R.id.tv_action) {
                // The payload is the string "action", which lets the listener tell this tap from a
                // cup tap.
                listener.onItemClick(HealthAdapter.this, getAdapterPosition(), "action");
            }
        }
    }

}
