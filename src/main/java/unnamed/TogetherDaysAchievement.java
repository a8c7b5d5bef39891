/*
 * Achievement over AchievementUtils.dayGoals, with its value from getStepsValue type 3. Titles and
 * remaining-day labels come from plural resources selected by the day count.
 */
package unnamed;

import android.content.Context;

public class TogetherDaysAchievement extends Achievement {

	public TogetherDaysAchievement(Context context) {
		super(context,
				AchievementUtils.dayGoals,
				AchievementUtils.dayBadgeIcons,
				AchievementUtils.dayBgIcons,
				AchievementUtils.dayBadgeTierCount);
	}

	@Override
	public CharSequence progressLabel(Context context, float gap, int badgeId) {
		// The gap is truncated to whole days and also selects the plural form; badgeId is unused.
		return AchievementUtils.quantityWithSpans(context,
				AppResources2.Plurals.p_xx_days_left,
				(int) gap, String.valueOf((int) gap), "");
	}

	@Override
	protected CharSequence titleText(Context context, int goal, int level) {
		return AchievementUtils.textSpan(context,
				AppResources2.Strings.together_days,
				context.getString(goal),
				String.valueOf(AchievementUtils.dayGoals[level]));
	}

	@Override
	protected void fillTitles(Context context, String[] goals) {
		for (int i = 0; i < goals.length; i++) {
			// The goal both selects the plural form and fills the placeholder, e.g. a goal of 30
			// formats the quantity string for 30.
			goals[i] = context.getResources().getQuantityString(
					AchievementUtils.dayTitleRes,
					AchievementUtils.dayGoals[i],
					String.valueOf(AchievementUtils.dayGoals[i]));
		}
	}

	@Override
	public CharSequence nextGoalLabel(Context context, float gap, int level) {
		// Past the last threshold every goal is met, so the fixed finish text replaces the
		// countdown.
		if (level <= levelTexts.length - 1) {
			return AchievementUtils.quantityWithSpans(context,
					AppResources2.Plurals.p_together_days_left,
					(int) gap, String.valueOf((int)gap),
					levelTexts[level]);
		} else {
			return context.getString(AppResources2.Strings.finish_total);
		}
	}

	@Override
	protected CharSequence reachedText(Context context, int goal, int level) {
		return context.getString(AppResources2.Strings.new_days_reached,
				context.getString(goal), String.valueOf(AchievementUtils.dayGoals[level]));
	}

	@Override
	protected int badgeFor(int level) {
		return AchievementUtils.dayTiers[level];
	}

	@Override
	public float getValue() {
		return AchievementManager.getStepsValue(
				context.get(), 3);
	}

	@Override
	public int getType() {
		return ACH_TYPE_TOGETHER_DAYS;
	}
}
