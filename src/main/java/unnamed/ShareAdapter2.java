/*
 * Maps share-screen view types 23 to 28 to their layouts and fills each row from a DialogOptions
 * item. Depending on the type, the item supplies a title and message, a six-string array, note
 * text or a four-string array. The list, title, value, distance, distanceLabel, calorie, icon and
 * listener come from PrefAdapter and its holder. ShareViewHolder attaches listeners per view type
 * in its constructor. It reports taps and note edits through listener.onItemClick with the adapter
 * position and an extra argument whose meaning depends on the type.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class ShareAdapter2 extends PrefAdapter {

    public ShareAdapter2(Context context, List list) {
        super(context, list);
    }

    @Override
    public int resolveLayoutId(int viewType, int layoutId) {
        switch (viewType) {
            case 23:
                return R.layout.item_share_header;
            case 24:
                return R.layout.item_share_summary;
            case 25:
                return R.layout.item_share_detail;
            case 26:
                return R.layout.item_share_add_note;
            case 27:
                return R.layout.item_share_footer;
            case 28:
                return R.layout.item_share_title;
        }
        return layoutId;
    }

    @Override
    public PrefAdapter.PrefViewHolder newViewHolder(View itemView, int viewType) {
        return createShareHolder(itemView, viewType);
    }

    @Override
    public void bindItemDetails(PrefAdapter.PrefViewHolder holder, DialogOptions option, int opt) {
        bindShareItem((ShareViewHolder) holder, option, opt);
    }

    public void bindShareItem(ShareViewHolder holder, DialogOptions item, int pos) {
        // Branches on the view type stored in the holder when it was created.
        switch (holder.viewType) {
            case 23:
                holder.title.setText(item.getTitle());
                holder.value.setText(item.getMessage());
                break;
            case 24: {
                String[] items = item.getItems();
                // items[0] to items[5] go to the distance, distance label, pace, pace label, time
                // and calorie views. With any other length nothing is set, so a reused holder
                // keeps its earlier text.
                if (items != null && items.length == 6) {
                    holder.distance.setText(items[0]);
                    holder.distanceLabel.setText(items[1]);
                    holder.paceView.setText(items[2]);
                    holder.paceLabelView.setText(items[3]);
                    holder.dataTimeView.setText(items[4]);
                    holder.calorie.setText(items[5]);
                }
            }
            break;
            case 25: {
                String[] items = item.getItems();
                if (items != null && items.length == 6) {
                    holder.distance.setText(items[0]);
                    holder.distanceLabel.setText(items[1]);
                    holder.paceView.setText(items[2]);
                    holder.paceLabelView.setText(items[3]);
                    holder.dataTimeView.setText(items[4]);
                    holder.calorie.setText(items[5]);
                }
                // isHidden() true shows both edit icons; false makes them INVISIBLE, which keeps
                // their space. getMinWidth is used as a drawable resource id for the icon.
                if (item.isHidden()) {
                    holder.editCalIcon.setVisibility(View.VISIBLE);
                    holder.editDistanceIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.editCalIcon.setVisibility(View.INVISIBLE);
                    holder.editDistanceIcon.setVisibility(View.INVISIBLE);
                }
                holder.icon.setImageResource(item.getMinWidth());
            }
            break;
            case 26: {
                // Setting text on the EditText fires the holder's TextWatcher, so binding a note
                // row also reports its text to the listener.
                holder.noteInput.setText(item.getTitle());
            }
            break;
            case 27:
                holder.title.setText(item.getTitle());
                // Both arrow icons take the same drawable id from getMinWidth.
                holder.arrow1Icon.setImageResource(item.getMinWidth());
                holder.arrow2Icon.setImageResource(item.getMinWidth());
                break;
            case 28: {
                String[] items = item.getItems();
                // Four strings go to the distance, pace, time and calorie views; the two label
                // views are not touched for this type.
                if (items != null && items.length == 4) {
                    String tag = LanguageUtils.getCurrentLanguageTag(holder.distance.getContext());
                    holder.distance.setText(items[0]);
                    holder.paceView.setText(items[1]);
                    holder.dataTimeView.setText(items[2]);
                    // Smaller text for Ukrainian on narrow screens
                    if ("uk".equals(tag)) {
                        DisplayMetrics metrics = holder.distance.getResources().getDisplayMetrics();
                        // Only at 320 pixels or less does the size drop to 10 sp. Every other case
                        // sets 11 sp explicitly, so a reused holder never keeps a size from
                        // another bind.
                        if (metrics.widthPixels <= 320) {
                            holder.dataTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        } else {
                            holder.dataTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        }
                    } else {
                        holder.dataTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                    holder.calorie.setText(items[3]);
                }
            }
            break;
        }
    }

    public ShareViewHolder createShareHolder(View itemView, int viewType) {
        return new ShareViewHolder(itemView, viewType);
    }

    /**
     * Adds share-specific views to PrefAdapter's holder. A view missing from a layout is null and
     * is only used by the view types that set it up.
     */
    class ShareViewHolder extends PrefAdapter.PrefViewHolder implements TextWatcher {

        TextView dataTimeView;
        TextView paceView;
        TextView paceLabelView;
        ImageView editDistanceIcon;
        ImageView editCalIcon;
        ImageView arrow1Icon;
        ImageView arrow2Icon;
        EditText noteInput;

        public ShareViewHolder(View view, int viewType) {
            super(view, viewType);
            dataTimeView = (TextView) view.findViewById(R.id.data_time);
            paceView = (TextView) view.findViewById(R.id.data_pace);
            paceLabelView = (TextView) view.findViewById(R.id.tv_label_pace);
            editDistanceIcon = (ImageView) view.findViewById(R.id.iv_edit_distance);
            editCalIcon = (ImageView) view.findViewById(R.id.iv_edit_cal);
            arrow1Icon = (ImageView) view.findViewById(R.id.iv_arrow_1);
            arrow2Icon = (ImageView) view.findViewById(R.id.iv_arrow_2);
            noteInput = (EditText) view.findViewById(R.id.et_add_a_note);
            // Type 23 listens on value. Types 24 and 25 apply the regular font to their four
            // number views, and only 25 also listens on its two edit icons. Type 27 listens on the
            // whole row, type 26 watches note edits, and type 28 gets no listener.
            switch (viewType) {
                case 23:
                    value.setOnClickListener(this);
                    break;
                case 24:
                case 25:
                    WorkoutUtils.applyRegularFont(distance, false);
                    WorkoutUtils.applyRegularFont(paceView, false);
                    WorkoutUtils.applyRegularFont(dataTimeView, false);
                    WorkoutUtils.applyRegularFont(calorie, false);
                    if (viewType == 25) {
                        editDistanceIcon.setOnClickListener(this);
                        editCalIcon.setOnClickListener(this);
                    }
                    break;
                case 27:
                    itemView.setOnClickListener(this);
                    break;
                case 26:
                    noteInput.addTextChangedListener(this);
                    break;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reports the note's full current text after every edit, limited by the type check to
            // note rows.
            if (listener != null) {
                if (getItemViewType() == 26) {
                    listener.onItemClick(ShareAdapter2.this, getAdapterPosition(), s.toString());
                }
            }
        }

        @Override
        public void onClick(View v) {
            // PrefAdapter's handler runs first, then the type-specific report follows.
            super.onClick(v);
            if (listener != null) {
                int viewType = getItemViewType();
                switch (viewType) {
                    case 23:
                    case 27:
                        listener.onItemClick(ShareAdapter2.this, getAdapterPosition(), null);
                        break;
                    case 25:
                        // The third argument is true for the distance edit icon and false for the
                        // calorie one, the only two views listened to in type 25.
                        listener.onItemClick(ShareAdapter2.this, getAdapterPosition(), v == editDistanceIcon);
                        break;
                }
            }
        }
    }
}
