/*
 * Declares, as one stateless interface, everything the achievement and share screens call on the
 * host app for. Every result, including the SharedPreferences returned and the sound resource ids,
 * comes from the implementing class, so callers depend only on these signatures.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

/**
 * What the achievement and share screens ask of the app: settings, logging, text style, units and
 * sounds.
 */
public interface ShareActions {
    void initAppSettings(Context ctx);

    void trackClick(Context ctx, int clickType, String category, String name, String target);

    void logError(Context ctx, String tag, Throwable t, boolean fromTest);

    void applyTextStyle(TextView view, String text, boolean emphasize);

    SharedPreferences getPrefs(Context ctx);

    String getStepUpdateAction(Context ctx, int totalPowerActive, int stepCategory);

    boolean isMetricUnit(Context ctx, String label);

    String getShareText(Context ctx, int resourceId);

    boolean isNotificationOn(Context ctx);

    int getSoundResId(Context ctx, int soundCategory);
}
