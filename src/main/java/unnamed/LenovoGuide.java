/*
 * Builds the Lenovo entries of the guide. The auto-start and battery screens both come from entry
 * 1 of the intent lists BaseGuide holds, and each is returned only when some activity can handle
 * it. No app detail screen is offered.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Lenovo: the security app's background screen and the power settings' app list.
 */
public class LenovoGuide extends BaseGuide implements GuideVendor {

    public LenovoGuide(Context context) {
        super(context, "Lenovo");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        GuideResult result = new GuideResult(2, vendorName);
        Intent intent = autoStartIntents.get(1);
        // An intent that nothing resolves yields null, so callers skip this step instead of
        // launching a missing screen. The new-task flag lets any context start it.
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.stepIndex = 1;
            result.intent = intent;
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        GuideResult result = new GuideResult(1, vendorName);
        Intent intent = batteryIntents.get(1);
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.stepIndex = 1;
            result.intent = intent;
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        return null;
    }
}
