/*
 * Implements the achievement and sharing callback interfaces by forwarding each call to the app's
 * utility classes, screens and analytics, often passing on only some of the arguments. Most
 * methods are one-line delegations. getStepsValue and getSoundResId choose their result from a
 * numeric code. Several methods read values cached in static fields of AchievementUtils, so they
 * return whatever those fields hold at the moment of the call.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.external.achievement.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class AppBridge implements AchievementHandler, ShareActions {
    @Override
    public void showAchievement(Activity activity) {
        AchievementUtils.enableDisplayCutout(activity);
    }

    @Override
    public void initAppSettings(Context ctx) {
        LanguageUtils.applyLanguage(ctx);
    }

    @Override
    public void showAchievementById(Context ctx, int achievementId) {
        AchievementContainerActivity.startIfValid(ctx, achievementId);
    }

    @Override
    public void showAchievementByIds(Context ctx, int achievementId1, int achievementId2) {
        AchievementUtils.showAchievementNotification(ctx, achievementId1, achievementId2);
    }

    @Override
    public void trackClick(Context ctx, int clickType, String achievementCategory, String achievementName, String clickTarget) {
        // Only the three string arguments reach the analytics event, and the value slot is passed
        // as null.
        Analytics.logEventSample1WithValue(ctx, achievementCategory, achievementName, clickTarget, null);
    }

    @Override
    public void showAchievementByName(Context ctx, String moduleName) {
        // The goal check uses the step count cached in AchievementUtils.todaySteps, not a freshly
        // read value.
        AchievementUtils.checkGoalReached(ctx, AchievementUtils.todaySteps, moduleName);
    }

    @Override
    public void logError(Context ctx, String errorTag, Throwable t, boolean fromTest) {
        Analytics.logException(ctx, errorTag, t, fromTest);
    }

    @Override
    public void applyTextStyle(TextView view, String text, boolean emphasize) {
        WorkoutUtils.applyItalicFont(view, emphasize);
    }

    @Override
    public float getStepsValue(Context ctx, int valueType) {
        // Each code combines cached AchievementUtils fields. For example, code 3 with a cached
        // step duration of 10 and 5 steps today yields 10 + 1 = 11, and with 0 steps it yields 10.
        // Unknown codes return 0.
        switch (valueType) {
            case 0: return AchievementUtils.todaySteps;
            case 1: return AchievementUtils.sensitivity + AchievementUtils.todaySteps;
            case 2: return (float) (AchievementUtils.cachedDistance + AchievementUtils.cachedWeight);
            case 3: return AchievementUtils.cachedStepDuration + (AchievementUtils.todaySteps > 0 ? 1 : 0);
            case 4: return AchievementUtils.cachedUnitType + AchievementUtils.cachedFirstOfWeek;
            default: return 0;
        }
    }

    @Override
    public SharedPreferences getPrefs(Context ctx) {
        return steptracker.stepcounter.pedometer.utils.CacheUtils.getConfigPrefs(ctx);
    }

    @Override
    public String getStepUpdateAction(Context ctx, int totalPowerActive, int stepCategory) {
        // The action string is a fixed constant, and neither argument affects it.
        return "ACTION_LOCAL_BROADCAST_STEP_UPDATE";
    }

    @Override
    public boolean isMetricUnit(Context ctx, String label) {
        // Only unit type 0 counts as metric; every other value returns false.
        return AchievementUtils.getUnitType(ctx) == 0;
    }

    @Override
    public String getShareText(Context ctx, int resourceId) {
        return ShareReportActivity.getShareText(ctx);
    }

    @Override
    public boolean isNotificationOn(Context ctx) {
        return AchievementUtils.getGenderCode(ctx) == 0;
    }

    @Override
    public int getSoundResId(Context ctx, int soundCategory) {
        // Two category codes pick specific resources; any other code falls back to R.raw.cheer.
        switch (soundCategory) {
            case 33562624:
                return R.raw.victory_stinger;
            case 33562625:
                return R.drawable.bg;
        }
        return R.raw.cheer;
    }
}
