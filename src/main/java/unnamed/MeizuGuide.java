/*
 * Builds the Meizu entries of the guide: no auto-start screen, and battery and app detail screens
 * taken from entry 1 of the BaseGuide lists. Each intent carries this app's package under
 * "packageName", so the target screen is told which app to show.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Meizu: the security app's background and app permission screens.
 */
public class MeizuGuide extends BaseGuide implements GuideVendor {

    public MeizuGuide(Context context) {
        super(context, "Meizu");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        GuideResult result = new GuideResult(1, vendorName);
        Intent intent = batteryIntents.get(1);
        // Returns null when nothing resolves the intent. The flag allows a launch from any
        // context, and stepIndex 1 records which list entry was used.
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", context.getPackageName());
            result.stepIndex = 1;
            result.intent = intent;
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        GuideResult result = new GuideResult(0, vendorName);
        Intent intent = appDetailIntents.get(1);
        // Follows the same pattern as the battery guide, but on the app detail list.
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", context.getPackageName());
            result.stepIndex = 1;
            result.intent = intent;
            return result;
        }
        return null;
    }
}
