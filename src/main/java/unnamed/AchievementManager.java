/*
 * Process-wide entry point for achievements: each static method creates the singleton on first
 * use, then forwards to the handler it holds. With no handler, the show methods do nothing and
 * getStepsValue logs and returns 0, so every Achievement reads its value as zero.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class AchievementManager extends AchievementBase<AchievementHandler> {

	private static AchievementManager instance;
	private static final byte[] lock = new byte[0];

	protected AchievementManager(Context context) {
		super(context);
	}

	/**
	 * Double-checked creation under lock; only the first caller's context is used, and later
	 * contexts are ignored.
	 */
	public static AchievementManager getInstance(Context context) {
		if (instance == null) {
			synchronized(lock) {
				if (instance == null) {
					instance = new AchievementManager(context);
				}
			}
		}
		return instance;
	}

	public static void showAchievement(Activity activity) {
		getInstance(activity);
		if (instance.handler != null) {
			instance.handler.showAchievement(activity);
		}
	}

	public static void showAchievementById(Context context, int id) {
		getInstance(context);
		if (instance.handler != null) {
			instance.handler.showAchievementById(context, id);
		}
	}

	public static void showAchievementByIds(Context context, int id1, int id2) {
		getInstance(context);
		if (instance.handler != null) {
			instance.handler.showAchievementByIds(context, id1, id2);
		}
	}

	public static void showAchievementByName(Context context, String name) {
		getInstance(context);
		if (instance.handler != null) {
			instance.handler.showAchievementByName(context, name);
		}
	}

	/**
	 * The Achievement subclasses here pass 4 for combo days, 3 for together days and 2 for
	 * distance.
	 */
	public static float getStepsValue(Context context, int stepsType) {
		getInstance(context);
		if (instance.handler != null) {
			return instance.handler.getStepsValue(context, stepsType);
		} else {
			LocaleUtils.log("geStepsTypeValue for " + stepsType + " got nothing");
			return 0f;
		}
	}
}
