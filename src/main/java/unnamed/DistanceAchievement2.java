/*
 * Mile-based distance achievement that hands the mile goals, mile badge icons and distance
 * backgrounds to Achievement, then supplies the value, titles and texts for each level. Its labels
 * join formatDistance output with the unit_miles string and pass the result to the
 * AchievementUtils span helpers.
 */
package unnamed;

import android.content.Context;

import com.jiu.bjjbstep.R;

public class DistanceAchievement2 extends Achievement {
    public DistanceAchievement2(Context ctx) {
        super(ctx, AchievementUtils.distanceMileGoals, AchievementUtils.distanceMileBadgeIcons, AchievementUtils.distanceBgIcons, AchievementUtils.distanceBadgeTierCount);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public float getValue() {
        // The value read with selector 2 goes through kmToMiles, so it is compared against the
        // mile goals.
        return steptracker.stepcounter.pedometer.utils.StepMetrics.kmToMiles(AchievementManager.getStepsValue(this.context.get(), 2));
    }

    @Override
    protected float getMaxProgress() {
        return 1.5f;
    }

    @Override
    public CharSequence progressLabel(Context ctx, float to_complete, int unlocked_achievements_count) {
        // With nothing unlocked, the remaining distance is coloured and enlarged; afterwards limit
        // 1 gives it only the font family and 1.15 size, leaving the unit plain.
        if (unlocked_achievements_count == 0) {
            return AchievementUtils.plainTextSpan(ctx, R.string.xx_dist_left, AchievementUtils.formatDistance(to_complete), ctx.getString(R.string.unit_miles));
        }
        return AchievementUtils.formattedTextSpanLimit(ctx, R.string.xx_dist_left, AchievementUtils.formatDistance(to_complete), ctx.getString(R.string.unit_miles), 1);
    }

    @Override
    public CharSequence nextGoalLabel(Context ctx, float to_complete, int unlocked_achievements_count) {
        // Counts up to the last title index name the next title, e.g. 3 names levelTexts[3]; once
        // all ten are reached, the finish text is returned instead.
        if (unlocked_achievements_count <= this.levelTexts.length - 1) {
            return AchievementUtils.formattedTextSpan(ctx, R.string.xxx_to_distance, ctx.getString(R.string.xxx_distance, new Object[]{AchievementUtils.formatDistance(to_complete), ctx.getString(R.string.unit_miles)}), this.levelTexts[unlocked_achievements_count]);
        }
        return ctx.getString(R.string.finish_distance);
    }

    @Override
    protected void fillTitles(Context ctx, String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            // titles must have no more entries than distanceTitleRes, which holds ten.
            titles[i] = ctx.getString(AchievementUtils.distanceTitleRes[i]);
        }
    }

    @Override
    protected CharSequence titleText(Context ctx, int title_res, int t) {
        // Only the formatted goal, such as "26 miles", is styled; the title stays plain.
        return AchievementUtils.textSpan(ctx, R.string.walked_steps_in_total, ctx.getString(title_res), ctx.getString(R.string.xxx_distance, new Object[]{String.valueOf(AchievementUtils.distanceMileGoals[t]), ctx.getString(R.string.unit_miles)}));
    }

    @Override
    protected CharSequence reachedText(Context ctx, int title_res, int t) {
        return ctx.getString(R.string.new_achievement_reached, new Object[]{ctx.getString(title_res), ctx.getString(R.string.xxx_distance, new Object[]{String.valueOf(AchievementUtils.distanceMileGoals[t]), ctx.getString(R.string.unit_miles)})});
    }

    @Override
    protected int badgeFor(int currentLevel) {
        return AchievementUtils.distanceTiers[currentLevel];
    }
}
