/*
 * Keeps workout and UI state in one "config" SharedPreferences store, which lives in
 * device-protected storage on Android N and later and is reached through a weakly cached
 * TimestampedPreferences wrapper. Writers such as markWorkoutDone and cacheSession pair with the
 * readers checkWorkoutDone and getCachedSession. Each writer zeroes a static log timestamp, so the
 * next read appends one line to CrashLogger and later reads stay silent until the next write.
 * Sentinels (-1 for ints, 0 for dates) mean nothing is stored, and a reader reports a record only
 * when every field is past its sentinel. Boolean flags use a read-or-write accessor where a null
 * argument means read.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.ShareActivity;

import unnamed.TimeUtils;
import unnamed.ExerciseState;
import unnamed.TimestampedPreferences;

public class CacheUtils {
    private static WeakReference<SharedPreferences> prefsRef;
    /**
     * Cleared by the garbage collector once no caller holds the wrapper; getConfigPrefs then
     * rebuilds it, which runs the storage move again.
     */
    private static WeakReference<TimestampedPreferences> configRef;

    /**
     * Below Android N, or when the context already uses device-protected storage, the context is
     * returned unchanged. Otherwise the named preference file is moved from credential storage
     * into device-protected storage, so the store can be read before the user unlocks the device.
     * A failed move is only logged, and the device-protected context is still returned.
     */
    public static Context getProtectedContext(Context context, String preferenceStoreName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || context.isDeviceProtectedStorage()) {
            return context;
        } else {
            Context deviceContext = context.createDeviceProtectedStorageContext();
            // Move the existing preference file into device-protected storage
            if (!deviceContext.moveSharedPreferencesFrom(context, preferenceStoreName)) {
                Log.w("CacheUtils", "Failed to migrate shared preferences.");
            }
            return deviceContext;
        }
    }

    public static SharedPreferences getConfigPrefs(Context context) {
        TimestampedPreferences sharedPrefs = null;
        if (configRef != null) {
            sharedPrefs = configRef.get();
        }
        // Rebuilds when there was never a cache or its referent was collected.
        if (sharedPrefs == null) {
            context = getProtectedContext(context, "config");
            SharedPreferences backingPrefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            sharedPrefs = new TimestampedPreferences(backingPrefs);
            configRef = new WeakReference<>(sharedPrefs);
        }
        return sharedPrefs;
    }

    /**
     * Zero means the next checkWorkoutDone writes its log line; that call then sets it to the
     * elapsed-realtime clock.
     */
    private static long lastDoneLogTime;
    /**
     * Records the finished workout as level, week, day and date. Passing -1,-1,-1,0 clears the
     * record, so checkWorkoutDone stops finding it.
     */
    public static void markWorkoutDone(Context context, int level, int week, int day, long workoutDate) {
        // Re-arms the single log line in checkWorkoutDone.
        lastDoneLogTime = 0;
        String message = String.format(Locale.getDefault(), "mark done workout(%d,%d,%d) ts:%d", level, week, day, workoutDate);
        CrashLogger.getInstance().appendLog(context, message);
        SharedPreferences prefs = getConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("workout_done_level", level)
                .putInt("workout_done_week", week)
                .putInt("workout_done_day", day)
                .putLong("workout_done_date", workoutDate);
        // The ad flag is set only for a fully positive record. For example, (1,2,3,ts) sets it,
        // while the clearing call (-1,-1,-1,0) leaves it as it was.
        if (level > 0 && week > 0 && day > 0 && workoutDate > 0) {
            editor.putBoolean("workout_ad_to_show", true);
        }
        editor.apply();

    }

    /**
     * Compares with the stored value first, so an unchanged date causes no write.
     */
    public static void setLastWalkDate(Context context, long dateValue) {
        SharedPreferences prefs = getConfigPrefs(context);
        long lastDate = prefs.getLong("workout_last_walk_date", 0);
        if (dateValue != lastDate) {
            prefs.edit().putLong("workout_last_walk_date", dateValue).apply();
        }
    }

    /**
     * The same once-per-write logging gate as lastDoneLogTime, used by getCachedSession.
     */
    private static long lastSessionLogTime;
    /**
     * session must hold exactly four values: date, item, main and bonus. Null or any other length
     * stores 0,-1,-1,-1, which getCachedSession reads back as no session. When bottomLine is
     * given, the log text is appended to it instead of going to CrashLogger.
     */
    public static void cacheSession(Context context, long[] session, StringBuilder bottomLine) {
        lastSessionLogTime = 0;
        long[] levelData = session;
        long date = 0;
        int item = -1;
        long main = -1;
        long bonus = -1;
        if (levelData != null && levelData.length == 4) {
            date = levelData[0];
            // item is stored with putInt, so only the low 32 bits of the second value are kept.
            item = (int) levelData[1];
            main = levelData[2];
            bonus = levelData[3];
        }
        String message =String.format(Locale.getDefault(), "C SE(%d,%d,%d,%d)", date, item, main, bonus);
        if (bottomLine != null) {
            bottomLine.append(message);
        } else {
            CrashLogger.getInstance().appendLog(context, message);
        }

        SharedPreferences prefs = getConfigPrefs(context);
        prefs.edit().putLong("workout_cache_date", date)
                .putInt("workout_cache_item", item)
                .putLong("workout_cache_item_cost", main)
                .putLong("workout_cache_time_value", bonus)
                .apply();
    }

    /**
     * A null argument reads the flag. A value is written only if it differs, and it is returned as
     * given.
     */
    public static boolean workoutScreenLocked(Context context, Boolean lockedParam) {
        SharedPreferences prefs = getConfigPrefs(context);
        boolean locked = prefs.getBoolean("workout_screen_locked", false);
        if (lockedParam == null) {
            return locked;
        }
        if (lockedParam != locked) {
            prefs.edit().putBoolean("workout_screen_locked", lockedParam).apply();
        }
        return lockedParam;
    }

    /**
     * When a record is found, launch runs the finish path and opens the share screen for the
     * stored workout, and reset then clears the record. Returns whether a record was found.
     */
    public static boolean checkWorkoutDone(Context context, boolean launch, boolean reset) {
        SharedPreferences prefs = getConfigPrefs(context);
        int level = prefs.getInt("workout_done_level", -1);
        int week = prefs.getInt("workout_done_week", -1);
        int day = prefs.getInt("workout_done_day", -1);
        long date = prefs.getLong("workout_done_date", 0);
        // Zero counts as a valid level, week or day here, unlike the strictly positive test for
        // the ad flag in markWorkoutDone.
        boolean found = date != 0 && level >= 0 && week >= 0 && day >= 0;
        if (found) {
            if (launch) {
                ExerciseState.getInstance(context).onExerciseFinished(context);
                WorkoutUtils.markGuideShown(context);
                ShareActivity.launch(context, level, week, day, date, true, true);
            }
            if (reset) {
                // This also zeroes lastDoneLogTime, so the log just below is written for this
                // call.
                markWorkoutDone(context, -1, -1, -1, 0);
            }
        }
        // Logs only on the first check after each markWorkoutDone.
        if (lastDoneLogTime == 0) {
            String message = String.format(Locale.getDefault(), "check done found %b workout(%d,%d,%d) ts:%d", found, level, week, day, date);
            CrashLogger.getInstance().appendLog(context, message);
            lastDoneLogTime = SystemClock.elapsedRealtime();
        }
        return found;
    }

    /**
     * Goes through cacheSession with null, so it clears the cached session keys; the
     * workout_done_* keys are left as they are.
     */
    public static void clearWorkoutDone(Context context) {
        cacheSession(context, null ,null);
    }

    /**
     * Writes only when the date differs from the stored one.
     */
    public static void setLastDoneDate(Context context, long dateValue) {
        SharedPreferences prefs = getConfigPrefs(context);
        long lastDate = prefs.getLong("workout_last_done_date", 0);
        if (dateValue != lastDate) {
            prefs.edit().putLong("workout_last_done_date", dateValue).apply();
        }
    }

    /**
     * The same contract as workoutScreenLocked, for the key map flag: null reads, a value writes.
     */
    public static boolean keyMapShowing(Context context, Boolean showingParam) {
        SharedPreferences prefs = getConfigPrefs(context);
        boolean showing = prefs.getBoolean("key_map_showing", false);
        if (showingParam == null) {
            return showing;
        }
        if (showing != showingParam) {
            prefs.edit().putBoolean("key_map_showing", showingParam).apply();
        }
        return showingParam;
    }

    /**
     * Returns {date, item, main, bonus} only when date is non-zero and the other three are
     * non-negative, and null otherwise. With the defaults 0 and -1, an empty store returns null.
     */
    public static long[] getCachedSession(Context context) {
        SharedPreferences prefs = getConfigPrefs(context);
        long date = prefs.getLong("workout_cache_date", 0);
        int item = prefs.getInt("workout_cache_item", -1);
        long main = prefs.getLong("workout_cache_item_cost", -1);
        long bonus = prefs.getLong("workout_cache_time_value", -1);
        if (lastSessionLogTime == 0) {
            String message = String.format(Locale.getDefault(), "check session(%d,%d,%d,%d)", date, item, main, bonus);
            CrashLogger.getInstance().appendLog(context, message);
            lastSessionLogTime = SystemClock.elapsedRealtime();
        }
        if (date != 0 && item >= 0 && main >= 0 && bonus >= 0) {
            return new long[]{date, item, main, bonus};
        }
        return null;
    }

    /**
     * Launches the share path and clears the record in one call when a record is found.
     */
    public static boolean checkAndClearDone(Context context) {
        return checkWorkoutDone(context, true, true);
    }

    public static long getLastWalkDate(Context context) {
        SharedPreferences prefs = getConfigPrefs(context);
        long data = prefs.getLong("workout_last_walk_date", 0);
        return data;
    }

    /**
     * The stored status is 0 until decided, then 1 if the first recorded date is today or -1
     * otherwise. Only the deciding call can return true; every later call returns false whatever
     * was stored.
     */
    public static boolean initFirstWorkoutStatus(Context context) {
        SharedPreferences prefs = getConfigPrefs(context);
        if (prefs.getInt("key_first_workout_status", 0) != 0) {
            return false;
        }
        long date = AchievementUtils.getOrInitFirstDate(context);
        boolean isFirstWorkout = date == TimeUtils.getTodayKey();
        prefs.edit().putInt("key_first_workout_status", isFirstWorkout ? 1 : -1).apply();
        return isFirstWorkout;
    }

}
