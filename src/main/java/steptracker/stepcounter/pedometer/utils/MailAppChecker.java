/*
 * Checks by package name whether Gmail or the stock Android e-mail app is on the device, through
 * one shared instance that holds no state.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which mail app the feedback e-mail can be pinned to.
 */
public class MailAppChecker {

    private static MailAppChecker instance;

    public static synchronized MailAppChecker getInstance() {
        if (instance == null) {
            instance = new MailAppChecker();
        }
        return instance;
    }

    public boolean isGmailInstalled(Context context) {
        return isInstalled(context, "com.google.android.gm");
    }

    public boolean isEmailAppInstalled(Context context) {
        return isInstalled(context, "com.android.email");
    }

    private boolean isInstalled(Context context, String pkg) {
        try {
            // The returned info is unused: a successful lookup means installed, and PackageManager
            // throws NameNotFoundException for an absent package, which maps to false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
