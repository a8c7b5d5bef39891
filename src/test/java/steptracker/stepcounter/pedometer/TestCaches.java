/*
 * Resets the app's static state between Robolectric tests. reset first waits for any step history
 * load still running, then calls the helpers that have their own reset, and then zeroes every
 * plain static field of the CACHES classes by reflection. Last, it restores the few fields whose
 * starting value is not null, zero or false. The order matters: a load finishing after the wipe
 * would refill the history, and the specific values would be lost if set before the blanket pass.
 */
package steptracker.stepcounter.pedometer;

import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;

import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.LocationStepTracker;
import steptracker.stepcounter.pedometer.service.WorkOutService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.SpeedUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.TipsUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import unnamed.AbConfig;
import unnamed.DebugFlags;
import unnamed.ExerciseState;
import unnamed.GlobalFlags;
import unnamed.PermissionGuideConfig;
import unnamed.PreferenceStore;
import unnamed.ReminderHelper;
import unnamed.SettingsUtils;
import unnamed.StepHistoryManager;
import unnamed.TimeUtils;
import unnamed.TtsManager;

/**
 * The app keeps preference wrappers, loaded data, today's figures, A/B flags and singletons in
 * static fields, which outlive the application that Robolectric makes for each test. reset() puts
 * them back to their initial values; as a rule
 * ({@code @Rule public final TestCaches caches = new TestCaches();}) it runs before and after each
 * test.
 */
public class TestCaches extends ExternalResource {
    /** Classes whose static fields all start as null, 0 or false, except those set in reset(). */
    private static final Class<?>[] CACHES = {
            AchievementUtils.class, CacheUtils.class, WorkoutUtils.class, WorkoutDbHelper.class,
            TipsUtils.class, StepMetrics.class, CrashLogger.class, PermissionGuideManager.class,
            CounterService.class, WorkOutService.class, LocationStepTracker.class,
            StepHistoryManager.class, unnamed.AchievementUtils.class, GlobalFlags.class,
            AbConfig.class, DebugFlags.class, ExerciseState.class, PreferenceStore.class,
            PermissionGuideConfig.class, SettingsUtils.class, ReminderHelper.class, TtsManager.class};

    @Override
    protected void before() {
        // Running before each test also clears what an earlier test class without the rule left
        // behind; running after cleans up for the next test.
        reset();
    }

    @Override
    protected void after() {
        reset();
    }

    public static void reset() {
        // the main screen loads the step history into these statics on a thread of its own
        for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getStaticField(StepHistoryManager.class, "initializing"); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        RouteTracker.reset();
        RouteTracker.setDebugMode(false);
        SpeedUtils.reset();
        TimeUtils.resetCache();
        LanguageUtils.clearFlags();
        // Called with no products, this empties the test purchase list.
        BillingClient.setTestPurchases();
        for (Class<?> owner : CACHES) {
            for (Field field : owner.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Final statics are left alone, so the objects they hold keep their contents, and
                // synthetic fields are skipped too. A primitive gets its type's default from
                // element 0 of a new one-element array, for example 0 for int and false for
                // boolean; every other field becomes null.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic()) {
                    Class<?> type = field.getType();
                    ReflectionHelpers.setStaticField(field, type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null);
                }
            }
        }
        // These fields start at -1 or 10 rather than zero, so they are put back after the pass
        // above.
        ReflectionHelpers.setStaticField(StepMetrics.class, "mode", -1);
        ReflectionHelpers.setStaticField(WorkoutDbHelper.class, "cachedLevel", -1);
        ReflectionHelpers.setStaticField(WorkOutService.class, "lastStepCount", -1);
        ReflectionHelpers.setStaticField(AbConfig.class, "cachedNonPersonalized", -1);
        ReflectionHelpers.setStaticField(DebugFlags.class, "driveSource", 10);
        // TipsUtils is in CACHES, so the pass nulled its collections, and here they get empty ones
        // back. LanguageUtils is not in CACHES, so its cached locale is cleared here by name.
        ReflectionHelpers.setStaticField(TipsUtils.class, "tipCounters", new HashMap<Integer, Integer>());
        ReflectionHelpers.setStaticField(TipsUtils.class, "shownTypes", new HashSet<Integer>());
        ReflectionHelpers.setStaticField(LanguageUtils.class, "cachedLocale", null);
        // the support library keeps its local broadcast manager, with the receivers of earlier
        // tests' activities, and the notification listeners it last read from the settings
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Clearing mInstance makes the next getInstance build a fresh manager. The listener
        // package set is replaced with an empty set rather than null.
        ReflectionHelpers.setStaticField(NotificationManagerCompat.class, "sEnabledNotificationListeners", null);
        ReflectionHelpers.setStaticField(NotificationManagerCompat.class, "sEnabledNotificationListenerPackages", new HashSet<String>());
    }
}
