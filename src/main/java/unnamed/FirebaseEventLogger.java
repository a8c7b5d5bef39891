/*
 * Sends Firebase Analytics events only when a config switch and an optional filter allow it.
 * logSelectContent maps a category and item name onto the standard select_content parameters and
 * passes them to logEvent2. logEvent2 checks both gates, packs the values into a Bundle and logs
 * the event. isEnabled reads the switch once and the result is cached, while the filter is asked
 * on every event.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class FirebaseEventLogger {
    /**
     * Null until the first event that has a context; from then on it holds the cached isEnabled
     * result, so later config changes are not seen.
     */
    private static Boolean analyticsEnabled;
    private static FirebaseEventLogger.EventFilter filter;

    public static void logSelectContent(Context context, String itemCategory, String itemName) {
        logEvent2(context, "select_content",
                new String[]{FirebaseAnalytics.Param.CONTENT_TYPE, FirebaseAnalytics.Param.ITEM_ID},
                new String[]{itemCategory, itemName}
        );
    }

    public static void logEvent2(Context context, String eventName, String[] keys, Object[] values) {
        if (context == null) {
            return;
        }
        if (analyticsEnabled == null) {
            analyticsEnabled = isEnabled(context);
        }
        if (!analyticsEnabled) {
            return;
        }
        if (filter != null && !filter.isAllowed()) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            // Keys and values are paired by index. Only String and Long values are kept. A values
            // array shorter than keys throws, and the catch below then drops the whole event.
            if (keys != null && values != null) {
                for (int i = 0; i < keys.length; ++i) {
                    if (values[i] instanceof String) {
                        bundle.putString(keys[i], (String) values[i]);
                    } else if (values[i] instanceof Long) {
                        bundle.putLong(keys[i], ((Long) values[i]).longValue());
                    }
                }
            }
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setFilter(FirebaseEventLogger.EventFilter flt) {
        filter = flt;
    }

    public interface EventFilter {
        boolean isAllowed();
    }

    /**
     * Analytics stays on unless the config holds enable_FBA with a value other than 1, such as 0.
     * Empty or unparseable config, or no context, leaves it on.
     */
    public static boolean isEnabled(Context context) {
        if (context == null) {
            return true;
        } else {
            String configJson = AdSettings.getConfigJson(context);
            if (!configJson.equals("")) {
                try {
                    JSONObject configObj = new JSONObject(configJson);
                    if (configObj.has("enable_FBA")) {
                        return configObj.getInt("enable_FBA") == 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }
}
