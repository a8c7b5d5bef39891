/*
 * Shows a row of selectable text tags, one adapter item per tag map. At bind time each item's
 * LinearLayout gets a leading spacer if it is the first item, then the tag, then a trailing
 * spacer, so spacers sit before, between and after the tags. The selected value is compared with
 * each map's "position" to choose the on or off background, and a tap passes that position to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<HashMap<String, Integer>> tabs;
    private int selected;
    private OnTagClickListener listener;

    public interface OnTagClickListener {
        void onClick(int position);
    }

    public TagAdapter(Context context, ArrayList<HashMap<String, Integer>> tabs, int selected, OnTagClickListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.selected = selected;
        this.listener = listener;
    }

    private View createSpacerView() {
        View spaceview = LayoutInflater.from(context).inflate(R.layout.item_tag_space, null);
        return spaceview;
    }

    private View createTabView(final HashMap<String, Integer> tab) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        // The "title" entry is a string resource id, shown in upper case.
        titleTextView.setText(context.getString(tab.get("title")).toUpperCase());

        // Compares against the map's "position" value rather than the adapter index, so the two
        // may differ; the Integer is unboxed for the comparison.
        if (selected == tab.get("position")) {
            titleTextView.setBackgroundResource(R.drawable.shape_tag_on);
        } else {
            titleTextView.setBackgroundResource(R.drawable.shape_tag_off);
        }

        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reports the map's position value, not the adapter position.
                listener.onClick(tab.get("position"));
            }
        });

        return view;
    }

    /**
     * Every item is rebound, so both the old and the new selection change background.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LinearLayout listParent = ((TagListViewHolder) viewHolder).getLayout();
        // Children are removed first because a recycled item still holds the views from its last
        // bind.
        listParent.removeAllViews();
        if (position == 0) {
            listParent.addView(createSpacerView());
        }
        listParent.addView(createTabView(tabs.get(position)));
        listParent.addView(createSpacerView());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tag_list, null);
        return new TagListViewHolder(itemView);
    }

    private class TagListViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout layout;

        TagListViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.parent);
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }
}
