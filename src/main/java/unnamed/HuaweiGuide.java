/*
 * Picks the first configured Huawei screen the device can open and wraps it in a GuideResult with
 * the matching layout. No app detail guide is offered.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.jiu.bjjbstep.R;

/**
 * Huawei: auto-start and protected-apps screens of the phone manager, each shown with its own
 * guide layout.
 */
public class HuaweiGuide extends BaseGuide implements GuideVendor {

    public HuaweiGuide(Context context) {
        super(context, "Huawei");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        GuideResult result = new GuideResult(2, vendorName);
        // Tries candidates 1 and 2 in order. The first that resolves wins, and stepIndex records
        // which one; if only 2 resolves, stepIndex is 2.
        for (int i = 1; i <= 2; i++) {
            Intent intent = autoStartIntents.get(i);
            if (canResolveIntent(context, intent)) {
                // NEW_TASK allows starting from a non-Activity context. It is added to the Intent
                // stored in the list itself, so later calls set it again.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.dialogLayout = R.layout.pg_dialog_pm_huawei_guide;
                result.stepIndex = i;
                result.intent = intent;
                return result;
            }
        }
        // Also null when neither candidate is configured.
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        GuideResult result = new GuideResult(1, vendorName);
        Intent intent = batteryIntents.get(1);
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.dialogLayout = R.layout.pg_dialog_pm_huawei_protect_app_guide;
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
