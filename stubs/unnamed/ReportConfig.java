// Stand-in for the maker's crash-report switches (remote config of the Crashlytics kits): level 0
// installs both kits; exception and log reports are on. The kits themselves are stand-ins too.
package unnamed;

import android.content.Context;

public class ReportConfig {

    public static int getCrashReportLevel(Context context) {
        return 0;
    }

    public static boolean isExceptionReportEnabled(Context context) {
        return true;
    }

    public static boolean isLogReportEnabled(Context context) {
        return true;
    }

    public static boolean shouldSkipReport(Context context) {
        return false;
    }
}
