/*
 * Supplies Xiaomi guide intents and reports support for every device. Auto-start and battery each
 * try only entry 1, while app detail falls back through entries 1, 2 and 3. Each accepted intent
 * gets FLAG_ACTIVITY_NEW_TASK and its step index, and null means nothing resolved.
 */
package unnamed;

import com.jiu.bjjbstep.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class XiaomiGuide extends BaseGuide implements GuideVendor {

    public XiaomiGuide(Context context) {
        super(context, "XiaoMi");
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        GuideResult result = new GuideResult(2, vendorName);
        // No fallback: if entry 1 doesn't resolve, the result is null.
        Intent autoStart = autoStartIntents.get(1);
        if (canResolveIntent(context, autoStart)) {
            autoStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.stepIndex = 1;
            result.intent = autoStart;
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        GuideResult result = new GuideResult(1, vendorName);
        Intent intent = batteryIntents.get(1);
        if (canResolveIntent(context, intent)) {
            // Passes this app's package name under two extra keys and its display label under a
            // third before the intent is returned.
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
            result.stepIndex = 1;
            result.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        GuideResult result = new GuideResult(0, vendorName);
        Intent intent = appDetailIntents.get(1);
        // Entry 1 identifies the app through the extra_pkgname extra only; later entries are tried
        // only when it fails to resolve.
        if (canResolveIntent(context, intent)) {
            intent.addFlags(0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_pkgname", context.getPackageName());
            result.intent = intent;
            result.stepIndex = 1;
            return result;
        } else {
            Intent intent2 = appDetailIntents.get(2);
            // Entry 2 identifies the app through a package: data URI instead, and is the only
            // Xiaomi step with its own dialog layout.
            if (canResolveIntent(context, intent2)) {
                Uri packageURI = Uri.fromParts("package",
                        context.getPackageName(), null);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setData(packageURI);
                result.dialogLayout = R.layout.pg_dialog_pm_xiaomi_guide;
                result.intent = intent2;
                result.stepIndex = 2;
                return result;
            } else {
                Intent intent3 = appDetailIntents.get(3);
                // Entry 3 sets both the package: URI and the extra_pkgname extra; if it also fails
                // to resolve, the method returns null.
                if (canResolveIntent(context, intent3)) {
                    Uri packageURI = Uri.fromParts("package",
                            context.getPackageName(), null);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.setData(packageURI);
                    intent3.putExtra("extra_pkgname", context.getPackageName());
                    result.intent = intent3;
                    result.stepIndex = 3;
                    return result;
                }
            }
        }
        return null;
    }

}
