/*
 * Records in the private file which label/action pairs or labels have been reported, and logs to
 * Analytics only while a key is still unset.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import steptracker.stepcounter.pedometer.utils.Analytics;

/**
 * Sends an analytics event at most once per user (unique visitor); what was sent is kept in the
 * preferences file "uv_notifier".
 */
public class UvNotifier {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("uv_notifier", Context.MODE_PRIVATE);
    }

    /** Logs action under the label's page the first time this pair is seen. */
    public static void markOnce(Context context, IapTrackingLabel label, IapAction action) {
        // A key of the form LABEL#ACTION keeps each action of a label apart from the others and
        // from markOnceWithText's label-only key.
        String key = label.name() + "#" + action.name();
        SharedPreferences p = prefs(context);
        if (!p.getBoolean(key, false)) {
            // The flag is stored before logging, so the pair counts as sent even if the log call
            // fails.
            p.edit().putBoolean(key, true).apply();
            Analytics.logEvent(context, label.label, action.name(), "");
        }
    }

    /**
     * Returns whether the label was already marked. If not, logs page/event when log is set, and
     * marks the label when mark is set.
     */
    public static boolean markOnceWithText(Context context, IapTrackingLabel label, String page, String event, boolean log, boolean mark) {
        String key = label.name();
        SharedPreferences p = prefs(context);
        boolean done = p.getBoolean(key, false);
        if (!done) {
            if (log) {
                Analytics.logEvent(context, page, event, "");
            }
            if (mark) {
                p.edit().putBoolean(key, true).apply();
            }
        }
        return done;
    }
}
