/*
 * Achievement measured against AchievementUtils.distanceKmGoals, with its value from getStepsValue
 * type 2 and every label in kilometre units; getAll picks it when the metric setting is on. Its
 * getMaxProgress of 2.5 makes getShowProgress non-negative only when the next goal is at most 2.5
 * units away.
 */
package unnamed;

import android.content.Context;

public class DistanceAchievement extends
		Achievement
{
	public DistanceAchievement(Context context) {
		super(context,
				AchievementUtils.distanceKmGoals,
				AchievementUtils.distanceKmBadgeIcons,
				AchievementUtils.distanceBgIcons,
				AchievementUtils.distanceBadgeTierCount);
	}

	@Override
	public CharSequence progressLabel(Context context, float gap, int badgeId) {
		// Both branches format the same distance and unit; a non-zero badgeId selects the
		// formatter that takes an extra limit argument of 1.
		if (badgeId != 0) {
			String unit = context.getString(AppResources2.Strings.unit_km);
			String distance = AchievementUtils.formatDistance(gap);
			return AchievementUtils.formattedTextSpanLimit(context,
					AppResources2.Strings.xx_dist_left, distance, unit, 1);
		} else {
			String unit = context.getString(AppResources2.Strings.unit_km);
			String distance = AchievementUtils.formatDistance(gap);
			return AchievementUtils.plainTextSpan(context,
					AppResources2.Strings.xx_dist_left, distance, unit);
		}
	}

	@Override
	protected CharSequence titleText(Context context, int goal, int level) {
		return AchievementUtils.textSpan(context,
				AppResources2.Strings.walked_steps_in_total,
				context.getString(goal),
				context.getString(AppResources2.Strings.xxx_distance,
						String.valueOf(AchievementUtils.distanceKmGoals[level]),
						context.getString(AppResources2.Strings.unit_km)
				)
		);
	}

	@Override
	protected void fillTitles(Context context, String[] goals) {
		for (int i = 0; i < goals.length; i++) {
			// distanceTitleRes needs at least one entry per threshold, because goals has
			// thresholds.length slots.
			goals[i] = context.getString(AchievementUtils.distanceTitleRes[i]);
		}
	}

	@Override
	public CharSequence nextGoalLabel(Context context, float gap, int level) {
		if (level <= levelTexts.length - 1) {
			String distance = AchievementUtils.formatDistance(gap);
			// The next level's title from levelTexts names the milestone in the label.
			String milestone = levelTexts[level];
			String unit = context.getString(AppResources2.Strings.unit_km);
			return AchievementUtils.formattedTextSpan(context,
					AppResources2.Strings.xxx_to_distance,
					context.getString(AppResources2.Strings.xxx_distance, distance, unit), milestone);
		} else {
			return context.getString(AppResources2.Strings.finish_distance);
		}
	}

	@Override
	protected CharSequence reachedText(Context context, int goal, int level) {
		return context.getString(AppResources2.Strings.new_achievement_reached,
				context.getString(goal),
				context.getString(AppResources2.Strings.xxx_distance,
						String.valueOf(AchievementUtils.distanceKmGoals[level]),
						context.getString(AppResources2.Strings.unit_km)
				)
		);
	}

	@Override
	protected int badgeFor(int level) {
		return AchievementUtils.distanceTiers[level];
	}

	@Override
	public float getValue() {
		return AchievementManager.getStepsValue(context.get(),
				2);
	}

	@Override
	public int getType() {
		return ACH_TYPE_DISTANCE;
	}

	@Override
	protected float getMaxProgress() {
		return 2.5f;
	}
}
