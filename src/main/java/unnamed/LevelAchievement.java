/*
 * Level achievement over accumulated steps, with nine levels from levelThresholds and no
 * background icons, so it passes null and a tier count of 0. It builds numbered level titles,
 * progress texts naming the next level, and title texts that add the share of users from
 * levelPercentages. shouldShow returns false while currentLevel is 0.
 */
package unnamed;

import android.content.Context;

import com.jiu.bjjbstep.R;

public class LevelAchievement extends Achievement {
    public LevelAchievement(Context ctx) {
        super(ctx, AchievementUtils.levelThresholds, AchievementUtils.levelBadgeIcons, null, 0);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public float getValue() {
        // Selector 1 differs from the 0 used by StepsAchievement and the 2 used for distance.
        return AchievementManager.getStepsValue(this.context.get(), 1);
    }

    @Override
    protected float getMaxProgress() {
        return 4000.0f;
    }

    @Override
    public CharSequence progressLabel(Context ctx, float to_complete, int unlocked_achievements_count) {
        if (unlocked_achievements_count == 0) {
            return AchievementUtils.quantityText(ctx, R.plurals.p_xx_steps_left, (int) to_complete, AchievementUtils.formatSteps((int) to_complete), "");
        }
        // Once something is unlocked, zero remaining or a maxed level yields the finish text; past
        // this check levelTexts[currentLevel + 1] must exist, since it names the next level.
        if (to_complete == 0.0f || isMaxed()) {
            return ctx.getString(R.string.finish_level);
        }
        return AchievementUtils.quantityWithSpans(ctx, R.plurals.p_xxx_steps_level, (int) to_complete, AchievementUtils.formatSteps((int) to_complete), this.levelTexts[this.currentLevel + 1]);
    }

    @Override
    public CharSequence nextGoalLabel(Context ctx, float to_complete, int unlocked_achievements_count) {
        if (unlocked_achievements_count <= this.levelTexts.length - 1) {
            return AchievementUtils.quantityWithSpans(ctx, R.plurals.p_xxx_steps_level, (int) to_complete, AchievementUtils.formatSteps((int) to_complete), this.levelTexts[unlocked_achievements_count]);
        }
        return ctx.getString(R.string.finish_level);
    }

    @Override
    public boolean shouldShow(Context ctx, String state, boolean showNonSteps) {
        // Level 0 is hidden; any other level defers to the base rule.
        if (this.currentLevel == 0) {
            return false;
        }
        return super.shouldShow(ctx, state, showNonSteps);
    }

    @Override
    protected void fillTitles(Context ctx, String[] levels) {
        for (int i = 0; i < levels.length; i++) {
            // Index i gets the number i + 1, so the first entry reads as level 1.
            levels[i] = ctx.getString(AchievementUtils.levelTitleRes, new Object[]{String.valueOf(i + 1)});
        }
    }

    @Override
    protected CharSequence titleText(Context ctx, int title_res, int t) {
        String titleString;
        String title = ctx.getString(title_res);
        String extra = this.levelTexts[t];
        String percentText;
        // Levels above 0 append the more_than_users sentence, e.g. t = 3 adds "69.7%"; level 0
        // appends good_start and leaves percentText empty, so only the level name is styled.
        if (t > 0) {
            percentText = String.valueOf(AchievementUtils.levelPercentages[t]) + "%";
            titleString = ctx.getString(R.string.reach_level, new Object[]{title, extra}) + " " + ctx.getString(R.string.more_than_users, new Object[]{percentText});
        } else {
            titleString = ctx.getString(R.string.reach_level, new Object[]{title, extra}) + " " + ctx.getString(R.string.good_start);
            percentText = "";
        }
        return AchievementUtils.twoHighlightSpans(ctx, titleString, extra, percentText);
    }

    @Override
    protected CharSequence reachedText(Context ctx, int title_res, int t) {
        return ctx.getString(R.string.new_level_reached, new Object[]{ctx.getString(title_res)});
    }

    @Override
    protected int badgeFor(int currentLevel) {
        return AchievementUtils.levelTiers[currentLevel];
    }
}
