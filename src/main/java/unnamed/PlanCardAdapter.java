/*
 * Shows a list of plan cards, where each DisplayItem's getBadgeCount value picks its layout: 0 is
 * a title row, 1 a premium workout card with progress, 2 a free workout card with an optional
 * countdown, 3 another premium plan card and 4 a tips card. createHolder inflates the layout for
 * that value. PlanCardHolder looks up whichever child views the layout has and leaves the rest
 * null. bindHolder then fills only that type's views. Binding types 2 and 3 may also call
 * UvNotifier.markOnce, depending on subscription state and the card's drawable. Clicks go to the
 * shared listener together with the clicked view.
 */
package unnamed;

import android.content.Context;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class PlanCardAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference; a null list makes the adapter empty.
     */
    List<DisplayItem> cards;
    ItemClickListener listener;

    public PlanCardAdapter(List<DisplayItem> list) {
        cards = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PlanCardHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    /**
     * The badge count doubles as the view type. A null list or an out-of-range position falls back
     * to type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (cards != null && cards.size() > position) {
            return cards.get(position).getBadgeCount();
        }

        return 0;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(PlanCardHolder holder, int position) {
        DisplayItem card = cards.get(position);
        Context context = holder.itemView.getContext();
        // Keyed on the same badge count that chose the layout, so the holder has the views each
        // case touches.
        switch (card.getBadgeCount()) {
            // Title row: the priority and count values are used as drawable ids for the two icons,
            // each set only if the layout contains it.
            case 0: {
                holder.titleView.setText(card.getWidth());
                if (holder.icon != null) {
                    holder.icon.setImageResource(card.getPriority());
                }
                if (holder.icon2 != null) {
                    holder.icon2.setImageResource(card.getCount());
                }
                break;
            }

            case 1: {
                // A bitmap icon, when present, takes precedence over the drawable id from
                // getOffset.
                if (card.getIcon() == null) {
                    holder.bgImage.setImageResource(card.getOffset());
                } else {
                    holder.bgImage.setImageBitmap(card.getIcon());
                }
                holder.titleView.setText(card.getWidth());
                holder.descView.setText(card.getLabel());
                holder.progressLabel.setText(card.getHint());
                holder.progressText.setText(card.getSummary());
                // getTotal is passed straight to the bar as its progress value.
                holder.progressBar.setProgress(card.getTotal());
                break;
            }

            case 2: {
                // For a non-subscriber, markOnce is called every time this card is bound.
                if (!ExerciseState.getInstance(context).isSubscribed()) {
                    UvNotifier.markOnce(context, IapTrackingLabel.IAP_PlanEntryPay, IapAction.IAP_PlanPay_Show);
                }

                if (card.getIcon() == null) {
                    holder.bgImage.setImageResource(card.getOffset());
                } else {
                    holder.bgImage.setImageBitmap(card.getIcon());
                }
                holder.titleView.setText(card.getWidth());

                // Zero means no text resource, which keeps the layout's own action text.
                if (card.getPadding() != 0) {
                    holder.actionView1.setText(card.getPadding());
                }
                Object obj = card.getTag();
                // A PlanCountdown tag takes over the number view and both groups, and is started
                // at once. Without one, group1 is hidden and group2 is shown only when there is a
                // label.
                if (obj instanceof PlanPageFragment.PlanCountdown) {
                    PlanPageFragment.PlanCountdown countdown = (PlanPageFragment.PlanCountdown) obj;
                    countdown.bindTimer(holder.numberView);
                    countdown.setViews(holder.group1, holder.group2, holder.numberView1, holder.descView);
                    countdown.run();
                } else {
                    ViewHelper.setGroupVisibility(holder.group1, View.GONE);
                    if (card.getLabel() != null) {
                        holder.descView.setText(card.getLabel());
                        ViewHelper.setGroupVisibility(holder.group2, View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps group2's space in the layout.
                        ViewHelper.setGroupVisibility(holder.group2, View.INVISIBLE);
                    }
                }
                // Behaves like break here, since nothing follows the switch.
                return;
            }

            case 3: {
                IapTrackingLabel label1 = null;
                IapTrackingLabel label2 = null;
                IapAction action1 = null;
                IapAction action2 = null;
                // action1 is set only when AbConfig.isIapSecondNew is false, so the first pair is
                // sent only then.
                if (!AbConfig.isIapSecondNew(holder.itemView.getContext())) {
                    action1 = IapAction.IAP_StrEtyPay_Show;
                }

                boolean isPro = ExerciseState.getInstance(context).isSubscribed();
                // label2 is set only for non-subscribers, so the second pair is sent only to them.
                if (!isPro) {
                    label2 = IapTrackingLabel.IAP_PurchaseClass;
                }
                // The card's drawable picks the first label and the second action. Any drawable
                // outside this list leaves both null, so neither pair is sent. Example: a
                // non-subscriber on the night card, with isIapSecondNew false, gets markOnce for
                // StrEntryPay2 with StrEtyPay_Show, then for PurchaseClass with
                // Purchase_Class_2_Show.
                switch (card.getOffset()) {
                    case R.drawable.ic_plan_morning:
                    case R.drawable.ic_plan_morning_man: {
                        label1 = IapTrackingLabel.IAP_StrEntryPay;
                        action2 = IapAction.IAP_Purchase_Class_1_Show;
                        break;
                    }
                    case R.drawable.ic_plan_night: {
                        label1 = IapTrackingLabel.IAP_StrEntryPay2;
                        action2 = IapAction.IAP_Purchase_Class_2_Show;
                        break;
                    }
                    case R.drawable.ic_plan_slim_face: {
                        label1 = IapTrackingLabel.IAP_StrEntryPay3;
                        action2 = IapAction.IAP_Purchase_Class_3_Show;
                        break;
                    }
                    case R.drawable.ic_plan_no_double_chin: {
                        label1 = IapTrackingLabel.IAP_StrEntryPay4;
                        action2 = IapAction.IAP_Purchase_Class_4_Show;
                        break;
                    }
                    case R.drawable.ic_plan_fat_burning: {
                        label1 = IapTrackingLabel.IAP_StrEntryPay5;
                        action2 = IapAction.IAP_Purchase_Class_5_Show;
                        break;
                    }
                    case R.drawable.ic_plan_only_abs: {
                        label1 = IapTrackingLabel.IAP_StrEntryPay6;
                        action2 = IapAction.IAP_Purchase_Class_6_Show;
                        break;
                    }
                }
                if (label1 != null && action1 != null) {
                    UvNotifier.markOnce(context, label1, action1);
                }
                if (label2 != null && action2 != null) {
                    UvNotifier.markOnce(context, label2, action2);
                }

                // Unlike types 1 and 2, no bitmap is checked; the drawable id is always used.
                holder.bgImage.setImageResource(card.getOffset());
                holder.titleView.setText(card.getWidth());
                break;
            }
            case 4: {
                holder.titleView1.setText(card.getPrimaryText());
                holder.descView1.setText(card.getSecondaryText());
                // Unlike type 2, the padding value is applied even when it is zero.
                holder.actionView1.setText(card.getPadding());
                break;
            }
            default:
                break;
        }


    }

    public PlanCardHolder createHolder(ViewGroup parent, int viewType) {
        // Type 0 and any value not listed below get the title layout.
        int layoutId = R.layout.item_plan_title;
        switch (viewType) {
            case 1:
                layoutId = R.layout.item_plan_workout_premium;
                break;
            case 2:
                layoutId = R.layout.item_plan_workout_free;

                break;
            case 4:
                layoutId = R.layout.item_plan_tips_card;
                break;
            case 3:
                layoutId = R.layout.item_plan_other_premium;
                break;
            default:
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new PlanCardHolder(view, viewType);
    }

    class PlanCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView bgImage;
        ImageView icon;
        ImageView icon2;
        ImageView arrowIcon;
        TextView titleView;
        TextView descView;
        TextView progressLabel;
        TextView progressText;
        ProgressBar progressBar;
        TextView actionView1;
        TextView actionView2;
        TextView titleView1;
        TextView descView1;
        ImageView closeIcon;
        Group group1;
        TextView numberView;
        Group group2;
        TextView numberView1;

        /**
         * Layouts differ, so any lookup may return null. Listeners and fonts are applied only to
         * views that exist.
         */
        public PlanCardHolder(View itemView, int viewType) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.iv_bg);
            icon = itemView.findViewById(R.id.iv_icon);
            if (icon != null) {
                icon.setOnClickListener(this);
            }
            icon2 = itemView.findViewById(R.id.iv_icon2);
            if (icon2 != null) {
                icon2.setOnClickListener(this);
            }

            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            arrowIcon = itemView.findViewById(R.id.iv_down_arrow);
            progressLabel = itemView.findViewById(R.id.tv_progress_label);
            if (progressLabel != null) {
                progressLabel.setTextSize(14f);
                progressLabel.setAllCaps(true);
            }

            progressText = itemView.findViewById(R.id.tv_progress);
            if (progressText != null) {
                progressText.setTextSize(14f);
            }

            progressBar = itemView.findViewById(R.id.progress);
            actionView1 = itemView.findViewById(R.id.tv_action1);
            if (actionView1 != null) {
                actionView1.setOnClickListener(this);
            }

            actionView2 = itemView.findViewById(R.id.tv_action2);
            if (actionView2 != null) {
                actionView2.setOnClickListener(this);
            }

            if (titleView != null) {
                WorkoutUtils.applyBoldFont(titleView, true);
            }
            if (descView != null) {
                WorkoutUtils.applyBoldFont(descView, true);
            }

            titleView1 = itemView.findViewById(R.id.tv_title1);
            descView1 = itemView.findViewById(R.id.tv_desc1);
            closeIcon = itemView.findViewById(R.id.iv_close);
            if (closeIcon != null) {
                closeIcon.setOnClickListener(this);
            }
            group1 = itemView.findViewById(R.id.group_1);
            group2 = itemView.findViewById(R.id.group_2);

            numberView = itemView.findViewById(R.id.tv_number);
            if (numberView != null) {
                WorkoutUtils.applyBoldFont(numberView, false);
            }
            numberView1 = itemView.findViewById(R.id.tv_number1);
            if (numberView1 != null) {
                WorkoutUtils.applyBoldFont(numberView1, false);
            }

            // Type 3 makes the whole card clickable. Type 4 bolds actionView1 without a null
            // check, so the tips layout must contain tv_action1.
            switch (viewType) {
                case 3:
                    itemView.setOnClickListener(this);
                    break;
                case 4:
                    WorkoutUtils.applyBoldFont(actionView1, true);
                    break;
                case 0:
                    if (icon != null) {
                        icon.setOnClickListener(this);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                getItemViewType();
                // The clicked view is passed so the listener can tell by its id which control was
                // tapped.
                listener.onItemClick(PlanCardAdapter.this, getAdapterPosition(), v);
            }

        }

    }
}
