/*
 * Forwards a select-content event, with its category and item name, to FirebaseEventLogger.
 */
package unnamed;

import android.content.Context;

/**
 * 使用统计
 */
public class AnalyticsHelper {
    public static void logSelectContent(Context context, String category, String itemName) {
        FirebaseEventLogger.logSelectContent(context, category, itemName);
    }
}
