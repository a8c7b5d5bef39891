/*
 * Step achievement over stepThresholds, with eight levels, step badges and backgrounds. It reports
 * progress for a position through fractionOf and records reached levels in the shared
 * AchievementUtils.stepUnlocked array on each updateLevel. It builds plural step texts that show
 * counts through formatSteps while choosing the plural form from the raw number.
 */
package unnamed;


import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import android.content.Context;

import com.jiu.bjjbstep.R;

public class StepsAchievement extends Achievement {
    public StepsAchievement(Context ctx) {
        super(ctx, AchievementUtils.stepThresholds, AchievementUtils.stepBadgeIcons, AchievementUtils.stepBgIcons, AchievementUtils.stepBadgeTierCount);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public float getValue() {
        return AchievementManager.getStepsValue(this.context.get(), 0);
    }

    @Override
    protected float getMaxProgress() {
        return 3000.0f;
    }

    @Override
    public float progressAt(int position) {
        return fractionOf(position);
    }

    @Override
    protected boolean needsUpdate(int position, int steps) {
        // Reports an update only while position is below steps, e.g. 2 against 5 is true and 5
        // against 5 is false.
        return position < steps;
    }

    @Override
    public int updateLevel() {
        int currentLevel = super.updateLevel();
        // The array is sized once from the first caller's level count and kept across instances; a
        // currentLevel of 2 leaves [1, 1, 1, 0, 0, 0, 0, 0] and -1 leaves all zeros.
        if (AchievementUtils.stepUnlocked == null) {
            AchievementUtils.stepUnlocked = new long[this.levelTexts.length];
        }
        // Mark every level up to the reached one as unlocked
        for (int i = 0; i < AchievementUtils.stepUnlocked.length; i++) {
            AchievementUtils.stepUnlocked[i] = i <= currentLevel ? 1L : 0L;
        }
        return currentLevel;
    }

    @Override
    public CharSequence progressLabel(Context ctx, float to_complete, int unlocked_achievements_count) {
        // Both branches use the same plural: with nothing unlocked the count is coloured and
        // enlarged 1.25 times, otherwise it gets the font family and 1.15 size, and the empty
        // object keeps the second span off.
        if (unlocked_achievements_count == 0) {
            return AchievementUtils.quantityText(ctx, R.plurals.p_xx_steps_left, (int) to_complete, AchievementUtils.formatSteps((int) to_complete), "");
        }
        return AchievementUtils.quantityWithSpans(ctx, R.plurals.p_xx_steps_left, (int) to_complete, AchievementUtils.formatSteps((int) to_complete), "");
    }

    @Override
    public CharSequence nextGoalLabel(Context ctx, float to_complete, int unlocked_achievements_count) {
        // Counts up to 7 name the next of the eight titles; once all eight are reached, the
        // finish_daily text is returned.
        if (unlocked_achievements_count <= this.levelTexts.length - 1) {
            return AchievementUtils.quantityWithSpans(ctx, R.plurals.p_steps_to_win_achievement, (int) to_complete, AchievementUtils.formatSteps((int) to_complete), this.levelTexts[unlocked_achievements_count]);
        }
        return ctx.getString(R.string.finish_daily);
    }

    @Override
    protected void fillTitles(Context ctx, String[] levels) {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = ctx.getString(AchievementUtils.stepTitleRes[i]);
        }
    }

    @Override
    protected CharSequence titleText(Context ctx, int title_res, int t) {
        // The plural is chosen from the raw threshold while the formatted one is shown and styled,
        // e.g. 14000 appears as "14k" and 3000 stays "3000".
        return AchievementUtils.pluralTextSpan(ctx, R.plurals.p_reach_step, ctx.getString(title_res), AchievementUtils.stepThresholds[t], AchievementUtils.formatSteps(AchievementUtils.stepThresholds[t]));
    }

    @Override
    protected CharSequence reachedText(Context ctx, int title_res, int t) {
        // Formatted with the current locale, giving for example "20k" followed by the steps word.
        return ctx.getString(R.string.new_record_created, new Object[]{ctx.getString(title_res), String.format(LanguageUtils.getCurrentLocale(ctx), "%s %s", new Object[]{AchievementUtils.formatSteps(AchievementUtils.stepThresholds[t]), ctx.getString(R.string.steps)})});
    }

    @Override
    protected int badgeFor(int currentLevel) {
        return AchievementUtils.stepTiers[currentLevel];
    }

    @Override
    public float getShowProgress() {
        float progressValue = super.getShowProgress();
        // A positive base progress is replaced by the fraction measured from zero. Zero or
        // negative passes through unchanged.
        if (progressValue > 0.0f) {
            return fractionOf(this.currentLevel);
        }
        return progressValue;
    }
}
