/*
 * Records a caught throwable in Crashlytics as a non-fatal issue. A null argument is ignored.
 */
package unnamed;

import com.crashlytics.android.Crashlytics;

/**
 * Sends a caught throwable to the crash reporter.
 */
public class ErrorReporter {
    public static void report(Throwable e) {
        if (e != null) {
            Crashlytics.logException(e);
        }
    }
}
