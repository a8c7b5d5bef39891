/*
 * Forwards static calls to handler, the ShareActions that AchievementBase holds. The single
 * instance is created on first use from whichever context arrives first. Each method only maps its
 * own name onto a handler method, for example logEvent to trackClick and getBroadcastAction to
 * getStepUpdateAction, so the behaviour lives in ShareActions.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * Static facade over the app's ShareActions component (settings, logging, text style, units and
 * sounds), shaped like AchievementManager: each call creates the singleton if needed, then
 * forwards to handler.
 */
public class SettingsUtils extends AchievementBase<ShareActions> {
    private static SettingsUtils instance;

    protected SettingsUtils(Context context) {
        super(context);
    }

    public static synchronized SettingsUtils getInstance(Context context) {
        // Once the instance exists, later contexts are ignored.
        if (instance == null) {
            instance = new SettingsUtils(context);
        }
        return instance;
    }

    public static String getShareText(Context context, int type) {
        // type is passed through unchanged; which share text it selects is decided by the handler.
        return getInstance(context).handler.getShareText(context, type);
    }

    public static void logException(Context context, String tag, Throwable t, boolean fromTest) {
        getInstance(context).handler.logError(context, tag, t, fromTest);
    }

    public static void logEvent(Context context, int clickType, String category, String name, String target) {
        getInstance(context).handler.trackClick(context, clickType, category, name, target);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getInstance(context).handler.getPrefs(context);
    }

    public static String getBroadcastAction(Context context, int totalPowerActive, int stepCategory) {
        return getInstance(context).handler.getStepUpdateAction(context, totalPowerActive, stepCategory);
    }

    public static int getSoundResource(Context context, int category) {
        return getInstance(context).handler.getSoundResId(context, category);
    }

    public static void applyFont(TextView view, String font, boolean emphasize) {
        // Uses the view's own context, since no context is passed in.
        getInstance(view.getContext()).handler.applyTextStyle(view, font, emphasize);
    }

    public static boolean isMale(Context context) {
        return getInstance(context).handler.isNotificationOn(context);
    }

    public static boolean isMetricUnit(Context context, String label) {
        return getInstance(context).handler.isMetricUnit(context, label);
    }
}
