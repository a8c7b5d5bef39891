/*
 * Supplies a Sony battery guide only. It reports support for every device and returns null for
 * auto-start and app detail. The battery guide uses entry 1 when it resolves, reusing the Samsung
 * guide layout with screen name "battery_sony".
 */
package unnamed;

import com.jiu.bjjbstep.R;
import android.content.Context;
import android.content.Intent;

public class SonyGuide extends BaseGuide implements GuideVendor {

    public SonyGuide(Context context) {
        super(context, "Sony");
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
        // No fallback entry exists; if entry 1 doesn't resolve, there is no battery guide.
        Intent intent = batteryIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.dialogLayout = R.layout.pg_samsung_guide_common;
            result.screenName = "battery_sony";
            result.stepIndex = 1;
            result.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        return null;
    }
}
