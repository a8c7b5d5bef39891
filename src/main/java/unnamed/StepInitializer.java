/*
 * Start-up hook with a single step: it passes the context to AchievementUtils.getOrInitFirstDate
 * and ignores the value returned.
 */
package unnamed;

import android.content.Context;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

/**
 * One-time set-up when the step counter starts: the first day of counting is recorded once.
 */
public class StepInitializer {

    public static void init(Context context) {
        AchievementUtils.getOrInitFirstDate(context);
    }
}
