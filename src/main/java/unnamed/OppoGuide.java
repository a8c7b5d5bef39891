/*
 * Supplies Oppo guide intents from the entries held in BaseGuide, and reports support only on
 * ColorOS builds whose version property starts with "V3". Each getter tries entries in order and
 * keeps the first one that canResolveIntent accepts. It adds FLAG_ACTIVITY_NEW_TASK so the intent
 * can start from a non-activity context, and records in stepIndex which entry was used; null means
 * no guide.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cylalor.permissionguide.utils.PermissionHelper;

public class OppoGuide extends BaseGuide implements GuideVendor {

    public OppoGuide(Context context) {
        super(context, "Oppo");
    }

    // Only ColorOS V3 builds are supported
    @Override
    public boolean isSupported(Context context) {
        // Any other value reports the device as unsupported.
        String version = PermissionHelper.getSystemProperty("ro.build.version.opporom");
        if (version.startsWith("V3")) {
            return true;
        }
        return false;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        // Entry 1 is used when it resolves; otherwise entry 2 gives stepIndex 2; if neither
        // resolves, the result is null.
        GuideResult result = new GuideResult(2, vendorName);
        Intent autoStart = autoStartIntents.get(1);
        if (canResolveIntent(context, autoStart)) {
            autoStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = autoStart;
            result.stepIndex = 1;
            return result;
        } else {
            autoStart = autoStartIntents.get(2);
            if (canResolveIntent(context, autoStart)) {
                autoStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = autoStart;
                result.stepIndex = 2;
                return result;
            }
        }

        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        // This model gets no battery guide at all.
        if (Build.MODEL.equalsIgnoreCase("OPPO R9tm")) {
            return null;
        }
        GuideResult result = new GuideResult(1, vendorName);
        int stepIndex = 1;
        Intent intent;
        // On Android 6.0 and later, entry 1 is used with a package: URI naming this app; older
        // releases use entry 2 and step 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = batteryIntents.get(1);
            if (intent != null) {
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                result.stepIndex = 1;
            }
        } else {
            stepIndex = 2;
            intent = batteryIntents.get(2);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.stepIndex = stepIndex;
            }
        }
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent;
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        GuideResult result = new GuideResult(0, vendorName);
        // The app-detail guide exists only below API 23; on 23 and later this method always
        // returns null.
        if (Build.VERSION.SDK_INT < 23) {
            Intent intent = appDetailIntents.get(1);
            if (canResolveIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = intent;
                result.stepIndex = 1;
                return result;
            }
        }

        return null;
    }

}
