/*
 * Sets up Crashlytics through Fabric and forwards log messages and exceptions to it, gated by
 * settings read from ReportConfig. initCrashKits works on a background thread. There, the cached
 * report level decides whether the NDK kit is included, a Fabric instance is built by reflection
 * on a device-protected context and installed globally, and the ANR id becomes the user
 * identifier. logMessage and logException check ReportConfig.shouldSkipReport, then their own
 * cached enable flag, then isKitAvailable before calling Crashlytics. The three settings are read
 * once and kept in instance fields, so this instance does not see later changes in ReportConfig.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

import io.fabric.sdk.android.DefaultLogger;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.InitializationCallback;
import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;
import io.fabric.sdk.android.Logger;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;
import unnamed.ReportConfig;

public class CrashReporter {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static CrashReporter instance;
    /**
     * -2 means not yet read; any other value is the level ReportConfig returned.
     */
    private int reportLevel = -2;
    /**
     * -1 means not yet read, then 1 for enabled or 0 for disabled; loggingEnabled uses the same
     * encoding.
     */
    private int reportingEnabled = -1;
    private int loggingEnabled = -1;

    /**
     * Builds the class-to-kit map the Fabric constructor takes. It is sized to the top-level count
     * and flattened through any kit groups.
     */
    private static Map<Class<? extends Kit>, Kit> indexByClass (Collection<? extends Kit> instances) {
        Map<Class<? extends Kit>, Kit> map = new HashMap<>(instances.size());

        putAllByClass(map, instances);

        return map;
    }

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Recurses into KitGroup members so nested kits can also be found by class. A later kit of the
     * same class replaces an earlier one.
     */
    private static void putAllByClass (final Map<Class<? extends Kit>, Kit> map,
                                       final Collection<? extends Kit> kits) {
        for (final Kit kit : kits) {
            map.put(kit.getClass(), kit);
            if (kit instanceof KitGroup) {
                putAllByClass(map, ((KitGroup) kit).getKits());
            }
        }
    }

    /**
     * Builds Fabric through its non-public constructor by reflection. The context is passed as
     * the activity only when it is one. Any failure prints the error and returns null.
     */
    private static Fabric createReporter(final Context context, final Kit... kits){
        try {
            Constructor<Fabric> fabricConstructor = Fabric.class.getDeclaredConstructor(
                    Context.class,
                    Map.class,
                    PriorityThreadPoolExecutor.class,
                    Handler.class,
                    Logger.class,
                    boolean.class,
                    InitializationCallback.class,
                    IdManager.class,
                    Activity.class);
            fabricConstructor.setAccessible(true);
            Map<Class<? extends Kit>, Kit> kitsMap = indexByClass(Arrays.asList(kits));
            Activity currentActivity;
            if (context instanceof Activity) {
                currentActivity = (Activity) context;
            } else {
                currentActivity = null;
            }
            return fabricConstructor.newInstance(
                    context,
                    kitsMap,
                    PriorityThreadPoolExecutor.create(),
                    new Handler(Looper.getMainLooper()),
                    new DefaultLogger(),
                    false,
                    InitializationCallback.EMPTY,
                    new IdManager(context, context.getPackageName(), null, kitsMap.values()),
                    currentActivity);
        } catch (Throwable error) {
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Returns at once and does all the work on a new thread. Any failure there, or while starting
     * the thread, is only printed.
     */
    public void initCrashKits(final Context context) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int level;
                    try {
                        level = getReportLevel(context);
                        Context baseContext = MyFileProvider.deviceContext(context.getApplicationContext());
                        String anrReportId;
                        Fabric fabric;
                        // Level 0 installs Crashlytics with native crash support, level 1 installs
                        // Crashlytics alone, and any other level leaves Fabric untouched.
                        switch (level) {
                            case 0:
                                fabric = createReporter(baseContext, new Crashlytics(), new CrashlyticsNdk());
                                // createReporter returns null on any reflection failure; in that
                                // case nothing is installed and no user id is set.
                                if (fabric == null) {
                                    return;
                                }
                                Fabric.setFabric(fabric);
                                anrReportId = AnrCrashHandler.getAnrUuid(baseContext);
                                break;
                            case 1:
                                fabric = createReporter(baseContext, new Crashlytics());
                                if (fabric == null) {
                                    return;
                                }
                                Fabric.setFabric(fabric);
                                anrReportId = AnrCrashHandler.getAnrUuid(baseContext);
                                break;
                            default:
                                return;
                        }
                        // Reached only after one of the two cases installed Fabric, so anrReportId
                        // is always assigned here.
                        Crashlytics.setUserIdentifier(anrReportId);
                    } catch (Throwable error) {
                        error.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception error3) {
            error3.printStackTrace();
        } catch (Error error4) {
            error4.printStackTrace();
        }
    }

    public void logMessage (Context context, String message) {
        try {
            // Null or empty messages are dropped before any settings are read.
            if (message == null || message.equals("")) return;
            if (ReportConfig.shouldSkipReport(context)) return;
            if (!isLoggingEnabled(context)) {
                return;
            }
            if (isKitAvailable(context)) {
                Crashlytics.log(message);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void logException(Context context, Throwable error) {
        // The trace is printed locally even when the checks below stop reporting.
        if (error != null) {
            error.printStackTrace();
        }

        if (error == null) return;
        if (ReportConfig.shouldSkipReport(context)) return;
        if (!isReportingEnabled(context)) return;

        if (isKitAvailable(context)) {
            Crashlytics.logException(error);
        }
    }

    public int getReportLevel(Context context) {
        // Any value other than -2 from ReportConfig is kept and returned without asking again.
        if (reportLevel == -2) {
            reportLevel = ReportConfig.getCrashReportLevel(context);
        }
        return reportLevel;
    }

    public boolean isReportingEnabled(Context context) {
        if (reportingEnabled == -1) {
            reportingEnabled = (ReportConfig.isExceptionReportEnabled(context) ? 1 : 0);
        }
        return reportingEnabled == 1;
    }

    public boolean isLoggingEnabled(Context context) {
        if (loggingEnabled == -1) {
            loggingEnabled = (ReportConfig.isLogReportEnabled(context) ? 1 : 0);
        }
        return loggingEnabled == 1;
    }

    public boolean isKitAvailable(Context context) {
        // True for any non-negative report level.
        return getReportLevel(context) >= 0;
    }
}
