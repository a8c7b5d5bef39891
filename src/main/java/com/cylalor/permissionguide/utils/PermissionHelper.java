/*
 * Static helpers that choose a vendor-specific permission guide and probe device state for it.
 * getAvailableGuide maps the lowercased manufacturer, or the brand when the manufacturer is
 * "unknown", to a guide class. It returns EmptyGuide when no class matches or the match reports
 * itself unsupported. The other helpers check whether an intent has a handler, read system
 * properties by reflection, cache the home launcher's package, test overlay permission across API
 * levels, build the battery-optimization guide and detect large screens.
 */
package com.cylalor.permissionguide.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import com.jiu.bjjbstep.R;
import unnamed.GuideVendor;
import unnamed.HuaweiGuide;
import unnamed.LenovoGuide;
import unnamed.MeizuGuide;
import unnamed.OppoGuide;
import unnamed.EmptyGuide;
import unnamed.SamsungGuide;
import unnamed.SonyGuide;
import unnamed.XiaomiGuide;
import unnamed.ZteGuide;
import unnamed.GuideResult;

public class PermissionHelper {
    /**
     * Cache for getHomePackageName, shared by all callers in the process; while it is empty, the
     * next call resolves the launcher again.
     */
    static String homePackage = "";

    public static GuideVendor getAvailableGuide(Context context) {
        GuideVendor guide;
        String manufacturer = Build.MANUFACTURER;

        if("unknown".equals(manufacturer)){
            manufacturer = Build.BRAND;
        }

        if(manufacturer == null) {
            manufacturer = "";
        } else {
            // Lowercasing makes a value like "HUAWEI" match the "huawei" case below.
            manufacturer = manufacturer.toLowerCase();
        }

        switch (manufacturer) {
            case "huawei":
                guide = new HuaweiGuide(context);
                break;
            case "xiaomi":
                guide = new XiaomiGuide(context);
                break;
            case "oppo":
                guide = new OppoGuide(context);
                break;
            case "meizu":
                guide = new MeizuGuide(context);
                break;
            case "samsung":
                guide = new SamsungGuide(context);
                break;
            case "sony":
                guide = new SonyGuide(context);
                break;
            case "zte":
                guide = new ZteGuide(context);
                break;
            case "lenovo":
                guide = new LenovoGuide(context);
                break;
            default:
                guide = null;
                break;
        }

        // A matching vendor whose isSupported returns false falls through to EmptyGuide, just like
        // an unlisted manufacturer.
        if (guide != null && guide.isSupported(context)) {
            return guide;
        }
        return new EmptyGuide(context);
    }

    public static String getSystemProperty(String propName) {
        // Returned unchanged whenever the reflective lookup or call fails.
        String line = "1.0";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            line = (String) method.invoke(clazz, propName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return line;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        // True when at least one activity matches the intent with no extra flags.
        return list != null && list.size() > 0;

    }

    public static String getHomePackageName(Context context) {
        try {
            // The launcher is resolved once; later calls return the cached name. If resolution
            // throws, for example when no home activity resolves, the cache stays empty and the
            // next call tries again.
            if (homePackage == null || homePackage.equals("")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                homePackage = "" + resolveInfo.activityInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return homePackage;
        }
        return homePackage;
    }

    /**
     * Returns true if the SYSTEM_ALERT_WINDOW permission is granted
     */
    public static boolean isOverlayPermissionGranted(Context context) {
        // On API 19 to 22, the app-op state is read through reflection.
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 19) {
            // On these API levels, Xiaomi devices are reported as granted without any check.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) return true;

            int op = 24; // app op id of SYSTEM_ALERT_WINDOW
            Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);

            try {
                Method method = null;
                if (Build.VERSION.SDK_INT >= 19) {
                    method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class,
                            String.class);
                }
                method.setAccessible(true);
                // Outside an incoming binder call, getCallingUid returns this app's own uid.
                int mode = (Integer) method.invoke(systemService, op, Binder.getCallingUid(),
                        context.getPackageName());

                // Only MODE_ALLOWED counts as granted; ignored, errored and default modes all give
                // false.
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A reflection failure is reported as granted.
            return true;
        } else if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        } else {
            // Below API 19 no check is made and true is returned.
            return true;
        }

    }

    /**
     * Returns null when nothing handles the battery-optimization settings action, so callers must
     * check for null. Otherwise it returns a dismissed common-layout result carrying that intent.
     */
    public static GuideResult getBatteryGuide(Context context) {
        GuideResult result = new GuideResult(1, "common");
        result.dialogLayout = R.layout.pg_samsung_guide_common;
        result.screenName = "battery_common";
        result.dismissed = true;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (PermissionHelper.canResolveIntent(context, intent)) {
            result.intent = intent;
        } else {
            return null;
        }

        return result;
    }

    /**
     * 判断是否为大屏幕 7寸以上视为大屏幕
     */
    public static boolean isLargeScreen(Context context){
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // The mask isolates the size bits, whose values rise from small to xlarge, so both large
        // and xlarge screens pass.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
