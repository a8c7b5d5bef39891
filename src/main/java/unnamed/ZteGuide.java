/*
 * Supplies ZTE auto-start and app-detail guides from entry 1 of each intent set, reporting support
 * for every device; the battery guide is always null. Each getter returns null when its single
 * entry does not resolve.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class ZteGuide extends BaseGuide implements GuideVendor {
    public ZteGuide(Context context) {
        super(context, "ZTE");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        // Type 2 marks an auto-start result, matching the other vendors.
        GuideResult result = new GuideResult(2, vendorName);
        Intent intent = autoStartIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.stepIndex = 1;
            result.intent = intent;
            // NEW_TASK lets the intent start from a non-activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        GuideResult result = new GuideResult(0, vendorName);
        Intent intent = appDetailIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.stepIndex = 1;
            result.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }
        return null;
    }
}
