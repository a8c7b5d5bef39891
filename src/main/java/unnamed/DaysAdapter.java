/*
 * Shows a list of ChoiceOption rows, each with its title and an image resource taken from
 * getValue(). The RecyclerView callbacks at the end of the class create rows through
 * inflateViewHolder and fill them through bindDay. A tap on a row goes to the ItemClickListener
 * set with setListener, together with this adapter, the row position and the tapped view.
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

import java.util.ArrayList;

public class DaysAdapter extends RecyclerView.Adapter {
    private ArrayList<ChoiceOption> items;
    private Context context;
    private ItemClickListener listener;

    /**
     * Keeps the caller's list itself, not a copy, so later edits show once the adapter is
     * notified. A null list makes the adapter empty.
     */
    public DaysAdapter(Context context, ArrayList<ChoiceOption> days) {
        this.context = context;
        items = days;
    }

    /**
     * create DayViewHolder
     */
    public DayViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_days, parent,
                false);
        return new DayViewHolder(v);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * reset DayViewHolder's content
     */
    public void bindDay(DayViewHolder dayViewHolder, int position) {
        ChoiceOption day = items.get(position);

        dayViewHolder.title.setText(day.title);
        // getValue() must be a drawable resource id, since it goes straight to setImageResource.
        dayViewHolder.status.setImageResource(day.getValue());
    }

    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView status;

        public DayViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            status = (ImageView) itemView.findViewById(R.id.iv_status);
            // The whole row is the tap target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set. getAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while the layout is updating.
            if (listener != null)
                listener.onItemClick(DaysAdapter.this, getAdapterPosition(),
                        v);
        }
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDay((DayViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
