/*
 * Records every uncaught throwable through CrashLogger, then passes it on to the handler that was
 * the default when this object was built. The one exception is a Play services "Results have
 * already been set" error thrown off the constructing thread, which is recorded and then
 * swallowed. The constructor also stores a random number as a string under "anr_uuid" in the
 * "Global" preferences, but only when none is stored yet.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public class AnrCrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private long threadId;

    public AnrCrashHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The id of the constructing thread; the Play services filter below only swallows
        // throwables from other threads.
        this.threadId = Thread.currentThread().getId();
        // Generated only when the stored value is empty, so later handler instances keep the first
        // id.
        if (getAnrUuid(context).equals("")) {
            saveAnrUuid(context, "" + new Random().nextLong());
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        return CacheUtils.getProtectedContext(context, "Global").getSharedPreferences("Global", 0);
    }

    public static void saveAnrUuid(Context context, String uuid) {
        getPrefs(context).edit().putString("anr_uuid", uuid).apply();
    }

    public static String getAnrUuid(Context context) {
        return getPrefs(context).getString("anr_uuid", "");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashLogger.getInstance().recordException(this.context, ex, true);
        // ignore a known Play services error raised off the main thread
        if (ex != null && thread.getId() != this.threadId && ex.getStackTrace() != null && ex.getStackTrace().length > 0 && ex.getStackTrace()[0].toString().contains("com.google.android.gms") && ex.getMessage() != null && ex.getMessage().contains("Results have already been set")) {
            return;
        }
        // Delegating keeps the platform's normal crash behaviour for everything not filtered
        // above.
        this.defaultHandler.uncaughtException(thread, ex);
    }
}
