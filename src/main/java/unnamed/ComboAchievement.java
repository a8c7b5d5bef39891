/*
 * Achievement whose thresholds are AchievementUtils.comboDayGoals and whose value comes from
 * getStepsValue type 4; its labels use plural day strings. Unlike the base class, progressAt
 * reports fractionOf for any level, and needsUpdate lets stored source levels only rise.
 */
package unnamed;

import android.content.Context;

public class ComboAchievement extends Achievement {

	public ComboAchievement(Context context) {
		super(context,
				AchievementUtils.comboDayGoals,
				AchievementUtils.comboBadgeIcons,
				AchievementUtils.comboBgIcons,
				AchievementUtils.comboBadgeTierCount);
	}

	/**
	 * Returns value / next threshold for every level, so levels below the current one report 1 and
	 * the top level -1, where the base class gives -1 for non-current levels.
	 */
	@Override
	public float progressAt(int level) {
		return fractionOf(level);
	}

	@Override
	public CharSequence progressLabel(Context context, float gap, int badgeId) {
		return AchievementUtils.quantityWithSpans(context,
				AppResources2.Plurals.p_xx_days_left,
				(int) gap, String.valueOf((int) gap), "");
	}

	@Override
	protected CharSequence titleText(Context context, int goal, int level) {
		return AchievementUtils.pluralTextSpan(context,
				AppResources2.Plurals.p_reach_combo,
				context.getString(goal),
				AchievementUtils.comboDayGoals[level],
				String.valueOf(AchievementUtils.comboDayGoals[level]));
	}

	@Override
	protected void fillTitles(Context context, String[] goals) {
		for (int i = 0; i < goals.length; i++) {
			goals[i] = context.getResources().getQuantityString(
					AchievementUtils.comboTitleRes,
					AchievementUtils.comboDayGoals[i],
					String.valueOf(AchievementUtils.comboDayGoals[i]));
		}
	}

	@Override
	protected boolean needsUpdate(int currentLevel, int newLevel) {
		return currentLevel < newLevel;
	}

	@Override
	public CharSequence nextGoalLabel(Context context, float gap, int level) {
		// A level past the last threshold means every combo goal is met, so it gets the fixed
		// finish text.
		if (level <= levelTexts.length - 1) {
			return AchievementUtils.quantityWithSpans(context,
					AppResources2.Plurals.p_days_to_consecutive_days,
					(int)gap, String.valueOf((int)gap),
					String.valueOf(AchievementUtils.comboDayGoals[level]));
		} else {
			return context.getString(AppResources2.Strings.finish_combo);
		}
	}

	@Override
	protected CharSequence reachedText(Context context, int goal, int level) {
		return context.getString(AppResources2.Strings.new_combo_reached,
				context.getString(goal));
	}

	@Override
	protected int badgeFor(int level) {
		return AchievementUtils.comboTiers[level];
	}

	@Override
	public float getValue() {
		return AchievementManager.getStepsValue(
				context.get(), 4);
	}

	@Override
	public int getType() {
		return ACH_TYPE_COMBO_DAYS;
	}
}
