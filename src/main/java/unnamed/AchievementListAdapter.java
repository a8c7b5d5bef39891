/*
 * Renders a settings-style list of DialogOptions rows in which each row's style number picks both
 * its layout and how it is filled. The base PrefAdapter drives the steps: resolveLayoutId maps
 * styles 15–18, 31 and 32 to layouts, newViewHolder builds a DataViewHolder, and bindItemDetails
 * forwards to bindData to fill the views for that style. Clicks on styles 16, 17, 31 and 32 go to
 * the shared listener with the adapter position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class AchievementListAdapter extends PrefAdapter {

    public AchievementListAdapter(Context context, List<DialogOptions> asset) {
        super(context, asset);
    }

    @Override
    public int resolveLayoutId(int style, int rawLayout) {
        switch (style) {
            case 17:
                return R.layout.item_pref_step_info_report;
            case 16:
                return R.layout.item_pref_achievements;
            case 15:
                return R.layout.item_pref_divider_padding;
            case 18:
                return R.layout.item_pref_divider_8;

            case 32:
                return R.layout.item_achievements;
            case 31:
                return R.layout.item_plan_trial2;
        }
        return rawLayout;
    }

    @Override
    public PrefViewHolder newViewHolder(View itemView, int style) {
        return createItemHolder(itemView, style);
    }

    @Override
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItemDetails(PrefViewHolder holder, DialogOptions dialogOptions, int position) {
        bindData((DataViewHolder) holder, dialogOptions, position);
    }

    public void bindData(DataViewHolder holder, DialogOptions dialogOptions, int position) {
        // The style recorded when the holder was created decides which views are filled, so it
        // must match the layout inflated for this row.
        int style = holder.viewType;
        CharSequence message;

        switch (style) {
            case 17:
                String[] items = dialogOptions.getItems();
                // Exactly five strings are needed, three values then two labels. For example,
                // {"1200","48","0.9","steps","km"} puts 1200, 48 and 0.9 in the step, kcal and
                // distance fields and the last two strings in the labels. Any other length leaves
                // the row's views as they were.
                if (items != null && items.length == 5) {
                    holder.stepText.setText(items[0]);
                    holder.kcalText.setText(items[1]);
                    holder.distanceText.setText(items[2]);

                    holder.stepLabel.setText(items[3]);
                    message = items[4];
                    holder.distanceLabel2.setText(message);
                }
                break;
            case 15:
            case 18:
                break;
            case 31:
                holder.title.setText(dialogOptions.getTitle());

                // A countdown payload takes over the value view: it is bound to this row's
                // TextView before run is called.
                final Object payload = dialogOptions.getPayload();
                if (payload instanceof SettingsFragment2.CountdownText) {
                    SettingsFragment2.CountdownText countdownText = (SettingsFragment2.CountdownText) payload;
                    countdownText.bindTo(holder.value);
                    countdownText.run();
                } else {
                    message = dialogOptions.getMessage();
                    // The check compares references, so the text and bold font are reapplied
                    // unless the very same CharSequence object is already shown.
                    if (holder.value.getText() != message) {
                        holder.value.setText(message);
                        WorkoutUtils.applyBoldFont(holder.value, true);
                    }
                }
                break;
            case 32:
                message = dialogOptions.getMessage();
                holder.value.setText(message);
                break;
            case 16: {
                // Both values read in this case are passed to setImageResource, so they act as
                // drawable ids; a value of 0 hides the image instead.
                int minLines = dialogOptions.getMaxLines();
                if (minLines == 0) {
                    holder.actionIcon.setVisibility(View.GONE);
                } else {
                    holder.actionIcon.setImageResource(minLines);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                }
                minLines = dialogOptions.getMinLines();
                if (minLines == 0) {
                    holder.marker.setVisibility(View.GONE);
                } else {
                    holder.marker.setImageResource(minLines);
                    holder.marker.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }

    public DataViewHolder createItemHolder(View itemView, int style) {
        return new DataViewHolder(itemView, style);
    }


    /**
     * The five report fields are looked up for every style but are only written by style 17;
     * title, value and the images come from the base holder.
     */
    public class DataViewHolder extends PrefViewHolder {

        TextView stepText;
        TextView kcalText;
        TextView distanceText;
        TextView stepLabel;
        TextView distanceLabel2;

        DataViewHolder(View view, int style) {
            super(view, style);
            stepText = (TextView) view.findViewById(R.id.data_step);
            kcalText = (TextView) view.findViewById(R.id.data_kcal);
            distanceText = (TextView) view.findViewById(R.id.data_distance);
            stepLabel = (TextView) view.findViewById(R.id.tv_label_step);
            distanceLabel2 = (TextView) view.findViewById(R.id.tv_label_distance);

            // The cases fall through on purpose: 32 gets a bold italic title plus everything 31
            // gets, 31 gets the value font, and every style from 16 to 32 in this switch becomes
            // clickable.
            switch (style) {
                case 32:
                    WorkoutUtils.applyItalicFont(title, true);
                    title.setTypeface(title.getTypeface(), Typeface.BOLD);
                    // fall through
                case 31:
                    WorkoutUtils.applyBoldFont(value, false);
                    // fall through
                case 16:
                case 17:
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(final View view) {
            super.onClick(view);
            // Only these four styles register this listener in the constructor, and the same set
            // is repeated here so a click on any other style is ignored.
            if (listener != null) {
                final int style = getItemViewType();
                switch (style) {
                    case 16:
                    case 17:
                    case 31:
                    case 32:
                        listener.onItemClick(AchievementListAdapter.this, getAdapterPosition(), null);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Each item's own style is its view type, so the same numbers pick the layout in
        // resolveLayoutId and the branch in bindData.
        return ((DialogOptions) items.get(pos)).getStyle();
    }
}
