/*
 * Receives the show requests and step-value lookups that AchievementManager forwards;
 * implementations decide how each achievement is displayed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public interface AchievementHandler {
	public void showAchievement(Activity activity);
	public void showAchievementById(Context context, int id);
	public void showAchievementByIds(Context context, int id1, int id2);
	public void showAchievementByName(Context context, String name);

	public float getStepsValue(Context context, int type);
}
