/*
 * Shows one badge per level of a single Achievement in a horizontal list, which serves as the
 * nested list of achievement detail rows. Levels up to the saved level are drawn in colour and
 * later levels under a white filter. The level just after the saved one also shows its label and
 * progress. Step achievements add a corner count taken from the shared AchievementUtils unlock
 * arrays, and tapping any badge opens the achievement by its type.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.achievement.view.ProgressWithDividerView;

public class BadgeAdapter extends RecyclerView.Adapter {
    Achievement dataSource;

    public BadgeAdapter(Achievement achievement) {
        dataSource = achievement;
    }

    /**
     * savedLevel is the zero-based highest earned level. The next target is one past it, clamped
     * at the max level. For example, a saved level of 3 returns 4, but if 3 is the max level it
     * returns 3.
     */
    public int getNextPosition(Context context) {
        int pos = dataSource.savedLevel(context);
        if (dataSource.isMaxLevel(pos)) return pos;
        else return pos + 1;
    }

    public BadgeViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        int layout;
        // The layout depends only on the achievement subclass, so every badge in one adapter
        // shares a layout.
        if (dataSource instanceof ComboAchievement) {
            layout = AppResources2.Layouts.item_achievement_item_combo;
        } else {
            layout = AppResources2.Layouts.item_achievement_item_common;
        }
        View root = LayoutInflater.from(context).inflate(layout, viewGroup, false);
        // The listener ignores which badge was tapped, so every badge opens the same achievement.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AchievementManager.showAchievementById(view.getContext(), dataSource.getType());
            }
        });
        return new BadgeViewHolder(root, i);
    }

    public void bindViewHolder(final BadgeViewHolder badgeViewHolder, int i) {
        final int pos = i;
        //隐藏进度条和进度提示
        badgeViewHolder.progress.setVisibility(View.INVISIBLE);
        badgeViewHolder.leftText.setVisibility(View.INVISIBLE);
        //(从 0 计, 下同)当前已获得的最大等级图片
        int max = dataSource.savedLevel(badgeViewHolder.leftText.getContext());
        // These defaults mean no corner count and no corner images. Only reached levels of a step
        // achievement change them.
        int count = 0;
        int cornerBg = 0;
        int cornerStar = 0;
        int fg;
        if (pos > max) {
            //position 大于已获得最大等级图片, 表示还未获得. 则当前等级图片显示白色
            badgeViewHolder.foreground.setColorFilter(Color.WHITE);
            //position 等于 max + 1, 表示是当前应达成的目标. 显示进度条和进度提示
            if (pos == max + 1) {
                badgeViewHolder.progress.setVisibility(View.VISIBLE);
                badgeViewHolder.leftText.setVisibility(View.VISIBLE);
                //应达成 level: <pos + 1>
                dataSource.setLevelLabel(badgeViewHolder.leftText, pos, 1);
                //显示已完成 level: <max> 的进度
                badgeViewHolder.progress.setProgress(1, dataSource.progressAt(max));
            }
            // Unreached levels get a transparent fg and reached levels white.
            fg = Color.TRANSPARENT;

        } else {
            //position 小于等于已获得最大等级图片, 表示已获得. 则当前等级图片显示彩色
            badgeViewHolder.foreground.setColorFilter(null);

            // 如果是 steps 成就, 且累计达成次数大于 1, 则显示达成次数
            if (dataSource instanceof StepsAchievement) {
                // Both arrays are indexed by level and may be null or shorter than the level list,
                // so each one is bounds-checked. A missing weekly entry skips the count even when
                // a step entry exists. The count is the sum of both entries, for example 2 + 1 =
                // 3.
                if (AchievementUtils.weeklyUnlocked != null
                        && pos < AchievementUtils.weeklyUnlocked.length) {
                    long achieved = AchievementUtils.weeklyUnlocked[pos];
                    if (AchievementUtils.stepUnlocked != null
                            && pos < AchievementUtils.stepUnlocked.length) {
                        achieved += AchievementUtils.stepUnlocked[pos];
                    }
                    // A single unlock shows nothing. From 2 to 99 the number is shown over the
                    // corner background. At 100 or more the star replaces the number.
                    if (achieved > 1) {
                        if (achieved < 10) {
                            count = (int) achieved;
                            cornerBg = AppResources2.Drawables.ic_badge_corner_bg;
                        } else if (achieved < 100) {
                            count = (int) achieved;
                            cornerBg = AppResources2.Drawables.ic_badge_corner_bg;
                        } else {
                            cornerBg = AppResources2.Drawables.ic_badge_corner_bg;
                            cornerStar = AppResources2.Drawables.vector_ic_badge_corner_star;
                        }

                    }
                }
            }
            fg = Color.WHITE;
        }

        // Only layouts with tv_count have the corner views, so cornerBackground and cornerStar are
        // assumed present whenever countText is. Each view is set or cleared on every bind,
        // because a recycled holder would otherwise keep the previous badge's corner.
        if (badgeViewHolder.countText != null) {
            if (cornerBg != 0) {
                badgeViewHolder.cornerBackground.setImageResource(cornerBg);
            } else {
                badgeViewHolder.cornerBackground.setImageDrawable(null);
            }
            if (cornerStar != 0) {
                badgeViewHolder.cornerStar.setImageResource(cornerStar);
            } else {
                badgeViewHolder.cornerStar.setImageDrawable(null);
            }
            String countText = null;
            if (count != 0) {
                countText = String.valueOf(count);
                // Counts below 10 get an X suffix, so 3 shows as 3X while 25 shows as 25.
                if (count < 10) {
                    countText = countText + "X";
                }
            }
            badgeViewHolder.countText.setText(countText);
        }

        // Icons are set last, after the foreground colour filter has been chosen above.
        dataSource.setIconsForLevel(badgeViewHolder.background, badgeViewHolder.foreground, pos);
    }

    @Override
    public int getItemCount() {
        // One badge for each entry in the achievement's levelTexts.
        return dataSource.levelTexts.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((BadgeViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Receives the value passed to onCreateViewHolder. That value is a view type, not an
         * adapter position, and because this adapter does not override getItemViewType it is 0.
         */
        int position;
        ImageView background;
        ImageView foreground;
        ProgressWithDividerView progress;
        TextView leftText;
        TextView countText;
        ImageView cornerBackground;
        ImageView cornerStar;

        BadgeViewHolder(View view, int pos) {
            super(view);
            background = view.findViewById(AppResources2.Ids.iv_bg);
            foreground = view.findViewById(AppResources2.Ids.iv_fg);
            progress = view.findViewById(AppResources2.Ids.pd_progress);
            leftText = view.findViewById(AppResources2.Ids.tv_left);
            countText = view.findViewById(AppResources2.Ids.tv_count);

            cornerBackground = view.findViewById(AppResources2.Ids.iv_corner_bg);
            cornerStar = view.findViewById(AppResources2.Ids.iv_corner_star);

            if (countText != null) {
                // The bold style is built on whatever typeface applyFont left, so this order keeps
                // the custom font.
                SettingsUtils.applyFont(countText, "ach_font_tg", false);
                countText.setTypeface(countText.getTypeface(), Typeface.BOLD);
            }

            this.position = pos;
        }
    }

}
