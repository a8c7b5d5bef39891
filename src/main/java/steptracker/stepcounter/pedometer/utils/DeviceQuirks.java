/*
 * Detects device models that need special handling and caches each verdict per model in
 * SharedPreferences supplied by the caller. isProblemSamsung and isLegacyXiaomi test Build fields
 * directly. needsSoftLock and isMiMaxType wrap them, computing once and then reading back the
 * stored 1 or 0.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class DeviceQuirks {
    /**
     * Matches the manufacturer ignoring case and surrounding spaces, then the model by substring
     * with either case of the leading letter. For example, a model containing "I9505" and one
     * containing "i9505" both match.
     */
    public static boolean isProblemSamsung(Context context) {
        String manufacturer = (Build.MANUFACTURER + "").trim();
        if (manufacturer.equalsIgnoreCase("samsung")) {
            String model = Build.MODEL + "";
            if (model.contains("I9508") || model.contains("i9508")) {
                return true;
            }
            if (model.contains("I9502") || model.contains("i9502")) {
                return true;
            }
            if (model.contains("I959") || model.contains("i959")) {
                return true;
            }
            if (model.contains("I9505") || model.contains("i9505")) {
                return true;
            }
            if (model.contains("I9500") || model.contains("i9500")) {
                return true;
            }
        }
        return false;
    }

    public static boolean needsSoftLock(Context context, SharedPreferences prefs) {
        // The key includes Build.MODEL, so each model keeps its own entry. A stored -1 (the
        // default) means not yet decided and triggers the check and a write.
        int value = prefs.getInt("lock_soft_" + Build.MODEL, -1);
        if (value < 0) {
            boolean isProblematic = isProblemSamsung(context);
            prefs.edit()
                    .putInt("lock_soft_" + Build.MODEL, isProblematic ? 1 : 0)
                    .apply();
            return isProblematic;
        }
        return value > 0;
    }

    public static boolean isLegacyXiaomi(Context context) {
        String manufacturer = (Build.MANUFACTURER + "").trim();
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            // Matches on the Build.DEVICE codename rather than the model name.
            String device = Build.DEVICE;
            if ("helium".equals(device) || "hydrogen".equals(device) || "santoni".equals(device)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiMaxType(Context context, SharedPreferences prefs) {
        // The same compute-once caching as needsSoftLock, under a separate key prefix.
        int value = prefs.getInt("type_mi_max_" + Build.MODEL, -1);
        if (value < 0) {
            boolean isProblematic = isLegacyXiaomi(context);
            prefs.edit()
                    .putInt("type_mi_max_" + Build.MODEL, isProblematic ? 1 : 0)
                    .apply();
            return isProblematic;
        }
        return value > 0;
    }


}
