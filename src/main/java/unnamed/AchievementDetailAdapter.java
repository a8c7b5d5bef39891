/*
 * Drives a RecyclerView of achievement detail rows from a caller-owned list of AchievementItem.
 * The RecyclerView asks getItemViewType, which returns the item's iconRes, and then calls
 * onCreateViewHolder and onBindViewHolder, which forward to createItemViewHolder and
 * bindViewHolder. Creation picks a layout and, when that layout has a badge list, nests a
 * horizontal BadgeAdapter with a snapping scroll helper. Binding fills whichever views that layout
 * provided. Some rows write back into their item: the best flag is cleared once its shine
 * animation has started.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.achievement.view.ProgressWithDividerView;
import com.zaldadex.stepcounter.common.helper.LinearLayoutPagerManager;
import com.zaldadex.stepcounter.common.helper.SnapScrollListener;
import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;

import java.util.List;

/**
 * Each item's iconRes is also its view type, which picks both the layout and how the item is
 * bound.
 */
public class AchievementDetailAdapter extends ClickableAdapter {
    private List<AchievementItem> items;

    /**
     * The context is not kept. The list reference is stored as given, so later changes to that
     * list show only after the RecyclerView is notified.
     */
    public AchievementDetailAdapter(Context context, List<AchievementItem> itemList) {
        items = itemList;
    }

    public AchievementDetailViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        int layout;
        // Here i is the view type, not a position. Types that are not listed, such as 1 to 5, all
        // share the common layout.
        switch (i) {
            case 8:
                layout = AppResources2.Layouts.item_achievement_detail_header_share;
                break;
            case 9:
                layout = AppResources2.Layouts.item_achievement_detail_footer;
                break;

            case 6:
                layout = AppResources2.Layouts.item_achievement_detail_header_level;
                break;
            case 7:
                layout = AppResources2.Layouts.item_achievement_detail_body_level;
                break;

            case 0:
                layout = AppResources2.Layouts.item_achievement_level;
                break;

            case 100:
                layout = AppResources2.Layouts.item_pref_divider_h1;
                break;
            case 101:
                layout = AppResources2.Layouts.item_pref_divider_h6;
                break;
            default:
                layout = AppResources2.Layouts.item_achievement_common;
                break;
        }
        View rootView = LayoutInflater.from(context).inflate(layout, viewGroup, false);
        AchievementDetailViewHolder viewHolder = new AchievementDetailViewHolder(rootView, i, this);

        // findViewById leaves badgeList null whenever the inflated layout has no rv_badge_list
        // view.
        if (viewHolder.badgeList != null) {
            BadgeAdapter adapter = null;
            // The view type doubles as an index into Achievement.getAll, so only types below 5 get
            // a badge adapter. Any other type leaves the list without one.
            if (i < 5) {
                Achievement a = Achievement.getAll(context)[i];
                adapter = new BadgeAdapter(a);
            }

            if (adapter != null) {
                viewHolder.badgeList.setLayoutManager(new LinearLayoutPagerManager(context, LinearLayoutManager.HORIZONTAL, false, 4));
                viewHolder.badgeList.setAdapter(adapter);
                SnapScrollListener scroller = new SnapScrollListener();
                scroller.attachToRecyclerView(viewHolder.badgeList);
                // Opens the pager on the next level to earn. For example, a saved level of 2 snaps
                // to badge 3 unless level 2 is already the maximum.
                scroller.scrollToPositionSnapped(adapter.getNextPosition(context));
                // This is set only together with a BadgeAdapter, which is what lets bindViewHolder
                // use it after its instanceof check.
                viewHolder.pagerHelper = scroller;
            }

        }

        return viewHolder;
    }

    /**
     * Each case sets the views its layout supplies. Cases that end in break share the final step
     * that writes the item's detail into the chosen TextView; the other cases return early.
     */
    public void bindViewHolder(AchievementDetailViewHolder viewWrapper, int i) {
        final AchievementItem item = items.get(i);
        Context context = viewWrapper.itemView.getContext();
        TextView text;
        switch (item.getIconRes()) {
            case 0:
            case 6:
                // getRank is used as a drawable resource id. nameText is null-checked here, but
                // titleText, progressView and foregroundImage are not, so layouts for types 0 and
                // 6 must contain those views.
                viewWrapper.foregroundImage.setImageResource(item.getRank());

                if (viewWrapper.nameText != null) {
                    viewWrapper.nameText.setText(item.getTitle());
                }

                CharSequence title = item.getSummary();
                if (title != null) {
                    viewWrapper.titleText.setText(title);
                    viewWrapper.titleText.setVisibility(View.VISIBLE);
                } else {
                    viewWrapper.titleText.setVisibility(View.GONE);
                }

                // A negative progress hides the bar. Zero or more shows it.
                if (item.getProgress() >= 0) {
                    viewWrapper.progressView.setVisibility(View.VISIBLE);
                    viewWrapper.progressView.setProgress(4, item.getProgress());
                } else {
                    viewWrapper.progressView.setVisibility(View.GONE);
                }

                text = viewWrapper.descText;
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                viewWrapper.nameText.setText(item.getTitle());
                // Holders are recycled, so the nested list is refreshed and re-snapped on every
                // bind. This makes it reflect the level saved at that moment.
                RecyclerView.Adapter adapter = viewWrapper.badgeList.getAdapter();
                if (adapter instanceof BadgeAdapter) {
                    adapter.notifyDataSetChanged();
                    viewWrapper.pagerHelper.scrollToPositionSnapped(((BadgeAdapter) adapter).getNextPosition(viewWrapper.nameText.getContext()));
                }
                return;
            case 9:
                text = viewWrapper.bottomDescText;
                break;

            case 7:
                viewWrapper.titleText.setText(item.getSummary());
                SettingsUtils.applyFont(viewWrapper.titleText, "ach_font_tg", false);
                viewWrapper.contentText.setText(item.getDetail());
                viewWrapper.foregroundImage.setImageResource(item.getRank());
                if (viewWrapper.foregroundImage instanceof SlideShineImageView) {
                    SlideShineImageView shineImageView = (SlideShineImageView) viewWrapper.foregroundImage;
                    // The shine plays only while the item is marked best. Clearing the flag
                    // afterwards means a later rebind of the same item does not replay it.
                    shineImageView.setShowAnimate(item.isBest());
                    shineImageView.startAnimate();
                    if (item.isBest()) item.setBest(false);
                }

                // Reached levels show at full opacity with their date text. Unreached levels are
                // dimmed to half alpha, show the lock and hide both content and date.
                if (item.isReached()) { // reached
                    viewWrapper.contentText.setVisibility(View.VISIBLE);
                    viewWrapper.downArrow.setColorFilter(null);
                    viewWrapper.foregroundImage.setAlpha(1f);
                    viewWrapper.unitText.setAlpha(1f);
                    viewWrapper.titleText.setTextColor(ContextCompat.getColor(context, AppResources2.Colors.ac_common_cards_text_main));

                    viewWrapper.lockIcon.setVisibility(View.INVISIBLE);
                    viewWrapper.dateText.setVisibility(View.VISIBLE);
                    viewWrapper.dateText.setText(item.getTitle());

                } else { // not yet
                    viewWrapper.contentText.setVisibility(View.INVISIBLE);
                    viewWrapper.downArrow.setColorFilter(ContextCompat.getColor(context, AppResources2.Colors.ac_level_arrow_tint_grey));
                    viewWrapper.foregroundImage.setAlpha(0.5f);
                    viewWrapper.unitText.setAlpha(0.5f);
                    viewWrapper.titleText.setTextColor(ContextCompat.getColor(context, AppResources2.Colors.ac_reach_cards_text_sub));

                    viewWrapper.lockIcon.setVisibility(View.VISIBLE);
                    viewWrapper.dateText.setVisibility(View.INVISIBLE);
                }

                if (item.isShowProgress()) {
                    viewWrapper.unitText.setVisibility(View.VISIBLE);
                } else {
                    viewWrapper.unitText.setVisibility(View.INVISIBLE);
                }

                // Hides the connecting arrow on the final row. It is also hidden on the
                // second-to-last row when the next row is not another level body. For example,
                // with 10 items ending in a footer of type 9, row 8 sees type 9 after it and hides
                // its arrow.
                if (i == getItemCount() - 1 ||
                        (i == getItemCount() - 2 && getItemViewType(i + 1) != 7)) {
                    // last or last but one in (level type)
                    viewWrapper.downArrow.setVisibility(View.GONE);
                } else {
                    viewWrapper.downArrow.setVisibility(View.VISIBLE);
                }

                return;

            // Other types, including 5, 8, 100 and 101, keep their inflated content unchanged.
            default:
                return;
        }

        text.setText(item.getDetail());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        if (items == null) return 0;
        return items.get(i).getIconRes();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((AchievementDetailViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * Holds every view that any row layout might contain. Which fields are non-null depends on the
     * layout inflated for viewType.
     */
    static class AchievementDetailViewHolder extends ClickableViewHolder<AchievementDetailViewHolder> {
        int viewType;
        TextView nameText;
        TextView descText;
        TextView titleText;
        TextView actionText;
        ImageView foregroundImage;
        ProgressWithDividerView progressView;
        RecyclerView badgeList;

        TextView contentText, dateText, bottomDescText;
        ImageView lockIcon;
        ImageView downArrow;
        TextView unitText;

        /**
         * Set only for rows that received a BadgeAdapter in createItemViewHolder.
         */
        SnapScrollListener pagerHelper;


        /**
         * Divider types 100 and 101 look up no views and set no click listener, so their clicks
         * never reach this holder. Every other type looks up each id, and a field stays null when
         * its view is absent from the layout.
         */
        AchievementDetailViewHolder(View view, int type, AchievementDetailAdapter adapter) {
            super(view, adapter);
            viewType = type;
            switch (viewType) {
                case 100:
                case 101:
                    break;
                default:
                    nameText = itemView.findViewById(AppResources2.Ids.tv_name);
                    descText = itemView.findViewById(AppResources2.Ids.tv_desc);
                    titleText = itemView.findViewById(AppResources2.Ids.tv_title);
                    actionText = itemView.findViewById(AppResources2.Ids.tv_action);
                    foregroundImage = itemView.findViewById(AppResources2.Ids.iv_fg);
                    progressView = itemView.findViewById(AppResources2.Ids.pd_progress);
                    badgeList = itemView.findViewById(AppResources2.Ids.rv_badge_list);

                    contentText = itemView.findViewById(AppResources2.Ids.tv_content);
                    dateText = itemView.findViewById(AppResources2.Ids.tv_date);
                    lockIcon = itemView.findViewById(AppResources2.Ids.iv_lock);
                    downArrow = itemView.findViewById(AppResources2.Ids.iv_down_arrow);
                    unitText = itemView.findViewById(AppResources2.Ids.tv_unit);
                    bottomDescText = itemView.findViewById(AppResources2.Ids.tv_bottom_desc);

                    itemView.setOnClickListener(this);
            }
        }
    }
}
