/*
 * Maps each item to a row layout and binds it. The view type is the item's iconRes, so creation
 * and binding switch on the same codes. Summary rows show a progress bar only for non-negative
 * progress, and level cells shine once. Clicks go through ClickableAdapter to its listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.achievement.view.ProgressWithDividerView;
import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;

import java.util.List;

/**
 * Grid of one achievement's levels for AchievementListFragment. An item's iconRes is its row type:
 * 8 share header, 9 share footer, 10 and 12 the summary, 11 a level cell. rank and steps hold the
 * badge's foreground and background images, leftValue and rightValue the corner images and unit
 * the corner count.
 */
public class AchievementGridAdapter extends ClickableAdapter {
    private final List<AchievementItem> items;

    /**
     * The context is not kept. The list is held by reference, so later changes to it appear only
     * after a notify call.
     */
    public AchievementGridAdapter(Context context, List<AchievementItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid. The other methods index the list directly and run only
        // when the count is above zero.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIconRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // Types 10 and 12, and any unknown code, use the level layout.
        switch (viewType) {
            case 8:
                layout = AppResources2.Layouts.item_achievement_detail_header_share;
                break;
            case 9:
                layout = AppResources2.Layouts.item_achievement_detail_footer;
                break;
            case 11:
                layout = AppResources2.Layouts.item_achievement_item_common;
                break;
            default:
                layout = AppResources2.Layouts.item_achievement_level;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // All layouts share one holder. Ids a layout lacks leave their fields null, so each bind
        // case must touch only the views its own layout has.
        return new GridViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder h = (GridViewHolder) holder;
        AchievementItem item = items.get(position);
        // Type 8, the share header, has no case and binds no data.
        switch (item.getIconRes()) {
            case 9:
                h.bottomDescText.setText(item.getDetail());
                break;
            case 10:
            case 12:
                setImage(h.background, item.getSteps());
                setImage(h.foreground, item.getRank());
                tintLocked(h.foreground, item.isReached());
                h.descText.setText(item.getDetail());
                // A negative progress, such as -1, hides the bar. Zero or more shows it.
                if (item.getProgress() >= 0) {
                    h.progress.setVisibility(View.VISIBLE);
                    h.progress.setProgress(1, item.getProgress());
                } else {
                    h.progress.setVisibility(View.GONE);
                }
                break;
            case 11:
                setImage(h.background, item.getSteps());
                setImage(h.foreground, item.getRank());
                tintLocked(h.foreground, item.isReached());
                // value is the count shown as text, while steps holds an image resource for the
                // badge background.
                h.leftText.setText(AchievementUtils.formatSteps(item.getValue()));
                setImage(h.cornerBackground, item.getLeftValue());
                setImage(h.cornerStar, item.getRightValue());
                h.countText.setText(item.getUnit());
                // The shine runs only when the badge view is a SlideShineImageView. Otherwise the
                // best flag is left unchanged.
                if (h.foreground instanceof SlideShineImageView) {
                    // A newly reached level shines on its first bind only.
                    ((SlideShineImageView) h.foreground).setShowAnimate(item.isBest());
                    ((SlideShineImageView) h.foreground).startAnimate();
                    // The flag is cleared on the shared item, so later binds pass false to
                    // setShowAnimate.
                    item.setBest(false);
                }
                break;
            default:
                break;
        }
    }

    /** A locked level shows its badge as a white shape. */
    private static void tintLocked(ImageView view, boolean reached) {
        // setColorFilter with a plain color uses SRC_ATOP, which turns every opaque pixel white.
        // Both branches run on every bind because holders are reused.
        if (reached) {
            view.clearColorFilter();
        } else {
            view.setColorFilter(Color.WHITE);
        }
    }

    /**
     * Resource 0 means no image. The drawable is cleared so a recycled holder does not keep the
     * previous row's picture.
     */
    private static void setImage(ImageView view, int res) {
        if (res != 0) {
            view.setImageResource(res);
        } else {
            view.setImageDrawable(null);
        }
    }

    static class GridViewHolder extends ClickableViewHolder<GridViewHolder> {
        ImageView background, foreground, cornerBackground, cornerStar;
        TextView descText, leftText, countText, bottomDescText;
        ProgressWithDividerView progress;

        GridViewHolder(View view, AchievementGridAdapter adapter) {
            super(view, adapter);
            background = view.findViewById(AppResources2.Ids.iv_bg);
            foreground = view.findViewById(AppResources2.Ids.iv_fg);
            cornerBackground = view.findViewById(AppResources2.Ids.iv_corner_bg);
            cornerStar = view.findViewById(AppResources2.Ids.iv_corner_star);
            descText = view.findViewById(AppResources2.Ids.tv_desc);
            leftText = view.findViewById(AppResources2.Ids.tv_left);
            countText = view.findViewById(AppResources2.Ids.tv_count);
            bottomDescText = view.findViewById(AppResources2.Ids.tv_bottom_desc);
            progress = view.findViewById(AppResources2.Ids.pd_progress);
            // Makes the holder its row's click listener, which ClickableViewHolder needs before it
            // can report clicks.
            view.setOnClickListener(this);
        }
    }
}
