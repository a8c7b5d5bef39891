/*
 * Static helpers over one preferences file: every setting, profile value, daily stamp and water
 * record is read and written through prefs(). Single writes use apply, and only writing a restored
 * list uses commit. Setters of values the counter uses call sendConfig, which rebuilds the full
 * BROADCAST_CONFIG extras from the stored values, so CounterService always receives a complete set
 * rather than one changed key. Many checks compare a stored day key with TimeUtils.getTodayKey to
 * fire once a day. The static fields hold process-wide mirrors of today's figures and caches that
 * resetWeekRecordDate invalidates, and service starts, stops and notifications go out as intents
 * whose refusals are caught.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jiu.bjjbstep.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.NotificationService;
import unnamed.BackupData;
import unnamed.DebugFlags;
import unnamed.SettingEntry;
import unnamed.StepChartData;
import unnamed.StepHistoryManager;
import unnamed.StepInfoStore;
import unnamed.TimestampedPreferences;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

/**
 * The app's settings, profile and today's figures, kept in the "config" preferences of
 * CacheUtils, and the control of the counting services. The counter settings (goal, stride,
 * weight, sensitivity, notification) reach CounterService as the extras of BROADCAST_CONFIG,
 * which it keeps in its own "service" preferences.
 */
public class AchievementUtils {

    // Today's figures, mirrored from BROADCAST_STATUS.
    public static int todaySteps;
    /**
     * Written by notifyStepStatus, resetTodayData and refreshTodayStatus; being static, they start
     * at 0 in each new process until one of those runs.
     */
    public static int todaySeconds;
    public static double todayCalories;
    public static double todaySpeed;
    public static int todayCount;
    // Totals up to yesterday, filled by StepHistoryManager (names as the callers use them):
    // sensitivity = steps, cachedStride = kcal, cachedDistance = km, cachedGoal = seconds,
    // cachedStepDuration = active days, cachedUnitType = streak up to yesterday.
    public static int sensitivity;
    public static double cachedStride;
    public static double cachedDistance;
    public static int cachedGoal;
    public static int cachedStepDuration;
    public static int cachedUnitType;
    // Today's km and whether today's goal is met (0/1).
    public static double cachedWeight;
    public static int cachedFirstOfWeek;
    public static long lastLoadedDate;
    /**
     * resetWeekRecordDate sets this to 0, together with weekCacheKey, to force the totals to be
     * rebuilt.
     */
    public static long lastUpdateMillis;
    /**
     * Set by startCountingWithAction when the counter is started.
     */
    public static boolean counterStarted;
    public static boolean initialized;
    public static boolean pendingSync;

    /** Days, hours, minutes, seconds. */
    public static final long[] durationUnitsMillis = {86400000L, 3600000L, 60000L, 1000L};
    /** Cup sizes in ml and in fl oz. */
    public static final float[] calorieValuesBase = {100f, 150f, 200f, 250f, 300f, 350f, 400f, 500f};
    /**
     * Shares indices with calorieValuesBase: index 3 is 250 ml or 8 fl oz, the default cup of
     * getWaterCupIndex.
     */
    public static final float[] calorieValuesAlt = {4f, 5f, 6f, 8f, 10f, 12f, 14f, 16f};
    /** Settings whose merge keeps the larger value; sorted for binarySearch. */
    public static final String[] stretchCountKeys = {"key_stretch_count"};

    /**
     * Package set on every broadcast here with setPackage, so only this app's receivers get them.
     */
    private static final String PKG = "com.jiu.bjjbstep";
    /**
     * Ascending step thresholds of the week badges; weekBadgeIndex relies on this order to return
     * the highest badge reached.
     */
    private static final int[] WEEK_BADGE_STEPS = {5000, 10000, 15000, 50000, 80000, 120000};

    // ---------------------------------------------------------------- prefs

    private static SharedPreferences prefs(Context context) {
        // Every helper reads and writes through this one file, so loadAllConfigItems and
        // writeConfigList cover all settings.
        return CacheUtils.getConfigPrefs(context);
    }

    public static boolean getBooleanPref(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static boolean isBooleanPrefTrue(Context context, String key) {
        return getBooleanPref(context, key, false);
    }

    /**
     * apply makes the value visible to later reads at once and writes it to disk in the
     * background; the other put helpers work the same way.
     */
    public static void putBooleanPrefSafe(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putIntPrefSafe(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLongPrefSafe(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * A missing key reads as an empty string, which getWaterNowData and reportWaterIntakeRange
     * rely on when they call startsWith and length.
     */
    public static String getStringPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setStringPrefSafe(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** A null value reads; otherwise the value is stored and returned. */
    public static int getOrSetIntPref(Context context, String key, Integer value, int def) {
        // E.g. getOrSetIntPref(context, "key_water_cup", null, 3) returns the stored cup or 3,
        // while passing 5 stores 5 and returns it.
        if (value == null) {
            return getIntPref(context, key, def);
        }
        putIntPrefSafe(context, key, value);
        return value;
    }

    public static long getOrSetLongPref(Context context, String key, Long value, long def) {
        if (value == null) {
            return getLongPref(context, key, def);
        }
        putLongPrefSafe(context, key, value);
        return value;
    }

    public static boolean isButtonClicked(Context context, String button) {
        // One flag per button name, kept under "key_clicked" followed by the name; nothing here
        // clears it.
        return getBooleanPref(context, "key_clicked" + button, false);
    }

    public static void markButtonClicked(Context context, String button) {
        putBooleanPrefSafe(context, "key_clicked" + button, true);
    }

    public static ArrayList<SettingEntry> loadAllConfigItems(Context context) {
        ArrayList<SettingEntry> list = new ArrayList<SettingEntry>();
        SharedPreferences p = prefs(context);
        // Every entry gets the file's single modified stamp, since the prefs keep no time per key.
        long stamp = p.getLong(TimestampedPreferences.KEY_MODIFIED, 0L);
        for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
            Object v = e.getValue();
            // The stamp key itself is not exported as a setting.
            if (TimestampedPreferences.KEY_MODIFIED.equals(e.getKey())) {
                continue;
            }
            SettingEntry.ValueType type;
            if (v instanceof Boolean) {
                type = SettingEntry.ValueType.BOOL_T;
            } else if (v instanceof Integer) {
                type = SettingEntry.ValueType.INT_T;
            } else if (v instanceof Long) {
                type = SettingEntry.ValueType.LONG_T;
            } else if (v instanceof Float) {
                type = SettingEntry.ValueType.FLOAT_T;
            } else if (v instanceof String) {
                type = SettingEntry.ValueType.STR_T;
            } else {
                // Other stored kinds, such as string sets, are left out of the list.
                continue;
            }
            list.add(new SettingEntry(e.getKey(), type, v, stamp));
        }
        return list;
    }

    public static boolean writeConfigList(Context context, List<SettingEntry> configs) {
        if (configs == null) {
            return false;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (SettingEntry entry : configs) {
            // Incomplete entries are skipped rather than failing the whole write.
            if (entry == null || entry.key == null || entry.value == null) {
                continue;
            }
            switch (entry.type) {
                case BOOL_T:
                    editor.putBoolean(entry.key, (Boolean) entry.value);
                    break;
                case INT_T:
                    // The Number casts accept any numeric class and narrow it to the stored kind;
                    // a BOOL_T or STR_T value of another class throws ClassCastException.
                    editor.putInt(entry.key, ((Number) entry.value).intValue());
                    break;
                case LONG_T:
                    editor.putLong(entry.key, ((Number) entry.value).longValue());
                    break;
                case FLOAT_T:
                    editor.putFloat(entry.key, ((Number) entry.value).floatValue());
                    break;
                case STR_T:
                    editor.putString(entry.key, (String) entry.value);
                    break;
                default:
                    break;
            }
        }
        // commit writes synchronously and returns whether the file was saved, so the caller learns
        // whether the restore succeeded.
        return editor.commit();
    }

    /** Applies merged backup data: the counter takes the settings and reloads its day. */
    public static void refreshFromDailyData(Context context, BackupData data) {
        if (data == null) {
            return;
        }
        // Order matters: the counter first gets the merged settings and a request to reload, then
        // the caches are invalidated before StepHistoryManager rebuilds from the merged data.
        sendConfig(context);
        requestServiceUpdate(context);
        resetWeekRecordDate(context);
        StepHistoryManager.getInstance(context).refresh(context);
    }

    public static void requestServiceUpdate(Context context) {
        context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE").setPackage(PKG));
    }

    // ---------------------------------------------------------------- app state

    public static void initPrefs(Context context) {
        // Creates the install day first, then fixes the unit default once from the locale, so a
        // later change of language does not switch units.
        getOrInitFirstDate(context);
        SharedPreferences p = prefs(context);
        if (!p.contains("key_unit_type")) {
            int unit = getFirstDayOfWeekForContext(context);
            // The water unit is stored as a long because getWaterCupUnit reads it with getLong; an
            // int stored there would throw ClassCastException.
            p.edit().putInt("key_unit_type", unit).putLong("key_water_unit", unit).apply();
        }
    }

    /** Counts the launches; the first one fixes the install day. */
    public static void updateLaunchInfo(Context context) {
        getOrInitFirstDate(context);
        SharedPreferences p = prefs(context);
        // The count becomes 1 on the first launch and grows by one on each later call.
        p.edit().putInt("key_launch_count", p.getInt("key_launch_count", 0) + 1)
                .putLong("key_last_launch_time", System.currentTimeMillis()).apply();
    }

    /** Once a day: a new day clears the cached totals so they are rebuilt. */
    public static void checkDailyState(Context context) {
        long today = TimeUtils.getTodayKey();
        // A stored day key from an earlier day (or none, 0) marks the first call of a new day;
        // later calls that day do nothing.
        if (getLongPref(context, "key_daily_state_date", 0L) != today) {
            putLongPrefSafe(context, "key_daily_state_date", today);
            resetWeekRecordDate(context);
        }
    }

    public static void prepareDebugData(Context context) {
        sendBroadcastToApp(context, "com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA");
    }

    public static void generateTestData(Context context) {
        context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_RUN_TEST_DATA").setPackage(PKG)
                .putExtra("reset", false));
    }

    /** Whether a walking plan is chosen (with a plan given, whether it is that one). */
    public static boolean hasPlan(Context context, Integer plan) {
        int current = getIntPref(context, "key_plan_goal", 0);
        // 0 means no plan: hasPlan(context, null) is true for any chosen plan, and
        // hasPlan(context, 2) only for plan 2.
        return plan == null ? current != 0 : current == plan;
    }

    public static boolean isAdsRemoved(Context context) {
        return getBooleanPref(context, "key_ads_removed", false);
    }

    public static void setAdsRemoved(Context context, boolean removed) {
        putBooleanPrefSafe(context, "key_ads_removed", removed);
    }

    /** Whether ads are requested as child-directed. */
    public static boolean isAdsChildEnabled(Context context) {
        return getBooleanPref(context, "key_ads_child", false);
    }

    /** Whether the in-app cross-promotion ad runs; the debug dialog can switch it. */
    public static boolean isInnerAdsNew(Context context) {
        // A non-null DebugFlags value overrides the stored setting, which defaults to on.
        if (DebugFlags.innerAdsNew != null) {
            return DebugFlags.innerAdsNew;
        }
        return getBooleanPref(context, "key_inner_ads_new", true);
    }

    public static int getOpenTimes(Context context) {
        return getIntPref(context, "key_open_times", 0);
    }

    public static void setOpenTimes(Context context, int times) {
        putIntPrefSafe(context, "key_open_times", times);
    }

    /** True at most once a day, so the rate prompt counts days of use. */
    public static boolean shouldShowRate(Context context) {
        long now = System.currentTimeMillis();
        // Uses a rolling 24 hours from the last show, not a calendar day: after a show at 20:00,
        // it is next true at 20:00 the day after. A true result already records the show, so call
        // this only when about to show the prompt.
        if (now - getLongPref(context, "key_rate_last_show", 0L) < 86400000L) {
            return false;
        }
        setLastShowMillis(context, now);
        return true;
    }

    public static void setLastShowMillis(Context context, long millis) {
        putLongPrefSafe(context, "key_rate_last_show", millis);
    }

    public static boolean isLanguageChanged(Context context) {
        return getBooleanPref(context, "key_language_changed", false);
    }

    public static void setLanguageChanged(Context context, boolean changed) {
        putBooleanPrefSafe(context, "key_language_changed", changed);
    }

    public static boolean isLanguageChangedFit(Context context) {
        return getBooleanPref(context, "key_language_changed_fit", false);
    }

    public static void setLanguageChangedFit(Context context, boolean changed) {
        putBooleanPrefSafe(context, "key_language_changed_fit", changed);
    }

    public static boolean isFixIssueClicked(Context context) {
        return getBooleanPref(context, "key_fix_issue_clicked", false);
    }

    public static void setFixIssueClicked(Context context, boolean clicked) {
        putBooleanPrefSafe(context, "key_fix_issue_clicked", clicked);
    }

    public static int getIntroGuideSteps(Context context) {
        return getIntPref(context, "key_intro_guide_steps", 0);
    }

    public static void setIntroGuideSteps(Context context, int steps) {
        putIntPrefSafe(context, "key_intro_guide_steps", steps);
    }

    public static boolean isForceUseSoft(Context context) {
        return getBooleanPref(context, "key_force_use_soft", false);
    }

    public static void setForceUseSoft(Context context, boolean soft) {
        putBooleanPrefSafe(context, "key_force_use_soft", soft);
        // key_force_use_soft is part of the config extras, so the counter is told at once.
        sendConfig(context);
    }

    public static String getGoogleDriveAccount(Context context) {
        return getStringPref(context, "key_google_drive_account_name");
    }

    public static void setGoogleDriveAccount(Context context, String account) {
        setStringPrefSafe(context, "key_google_drive_account_name", account);
    }

    public static long getLastSyncTime(Context context) {
        return getLongPref(context, "key_last_sync_time", 0L);
    }

    public static void setLastSyncTime(Context context, long time) {
        putLongPrefSafe(context, "key_last_sync_time", time);
    }

    /** A null time reads; otherwise the time is stored. */
    public static long getOrSetLastFullAdsShow(Context context, Long time) {
        // null reads the time of the last full-screen ad (0 if never shown); a time stores it.
        return getOrSetLongPref(context, "key_last_full_ads_show", time, 0L);
    }

    // ---------------------------------------------------------------- first date, records

    /** The install day key (yyyymmdd), stored on first call. */
    public static int getOrInitFirstDate(Context context) {
        int date = getIntPref(context, "key_first_date", 0);
        // An eight-digit day key fits in an int, so the cast keeps it whole; a stored 0 or
        // negative value counts as unset.
        if (date <= 0) {
            date = (int) TimeUtils.getTodayKey();
            putIntPrefSafe(context, "key_first_date", date);
        }
        return date;
    }

    /** The day key of the best day, or 0. */
    public static long getValidMaxRecordDate(Context context) {
        return getLongPref(context, "key_max_record_date", 0L);
    }

    /** Keeps the best day before today (from the first date on); true when the editor changed. */
    public static boolean updateWeekMaxRecord(List<UsageTracker> records, long firstDate,
                                              SharedPreferences prefs, SharedPreferences.Editor editor) {
        int maxSteps = 0;
        long maxDate = 0L;
        long today = TimeUtils.getTodayKey();
        if (records != null) {
            for (UsageTracker record : records) {
                // Only days from the first date up to yesterday count; the strict > keeps the
                // earliest of equal days.
                if (record.periodKey >= firstDate && record.periodKey < today && record.getSampleCount() > maxSteps) {
                    maxSteps = record.getSampleCount();
                    maxDate = record.periodKey;
                }
            }
        }
        boolean changed = false;
        // Only changed values go into the editor, which the caller must apply or commit; with no
        // records, both values reset to 0.
        if (prefs.getInt("key_max_record_steps", 0) != maxSteps) {
            editor.putInt("key_max_record_steps", maxSteps);
            changed = true;
        }
        if (prefs.getLong("key_max_record_date", 0L) != maxDate) {
            editor.putLong("key_max_record_date", maxDate);
            changed = true;
        }
        return changed;
    }

    /** Makes StepHistoryManager rebuild its totals and records (a new day or first day of week). */
    public static void resetWeekRecordDate(Context context) {
        // weekCacheKey 0 never equals a day key, so the next getWeekStepOrCalorie call sums the
        // week again.
        lastUpdateMillis = 0L;
        weekCacheKey = 0L;
    }

    /**
     * Saves the days emptied in the history (stamped with currentMillis); a deleted today is also
     * cleared in the counter.
     */
    public static void updateRecordsInList(Context context, ArrayList<Long> deletes, long currentMillis) {
        for (UsageTracker record : StepHistoryManager.getRecords()) {
            if (deletes.contains(record.periodKey)) {
                // Each listed day's record is saved as it now stands in StepHistoryManager's list.
                StepInfoStore.saveInfo(context, record);
            }
        }
        long today = TimeUtils.getTodayKey();
        if (deletes.contains(today)) {
            resetTodayData(context);
        }
        // The caches are cleared last, after the saves, so the rebuild reads the emptied days.
        resetWeekRecordDate(context);
    }

    /**
     * True once a day per source when today's steps beat the best earlier day (at least the goal).
     */
    public static boolean updateMaxRecord(Context context, int steps, String source) {
        long today = TimeUtils.getTodayKey();
        SharedPreferences p = prefs(context);
        int best = p.getInt("key_max_record_steps", 0);
        long bestDate = p.getLong("key_max_record_date", 0L);
        // No record is reported when today is already the best day, when the steps do not beat the
        // best or reach the goal, or when there is no earlier best (0). E.g. with a best of 8000
        // on an earlier day and a goal of 6000, 9000 steps gives true once.
        if (bestDate == today || steps <= best || steps < getGoal(context) || best <= 0) {
            return false;
        }
        // Keyed per source, so each caller gets its own single true per day.
        if (p.getLong("key_new_record" + source, 0L) == today) {
            return false;
        }
        p.edit().putLong("key_new_record" + source, today).apply();
        return true;
    }

    /** 1 the first time today's steps reach the goal for this source, else 0. */
    public static int checkGoalReached(Context context, int steps, String source) {
        // The stamp is written on the first reach, so later calls today return 0 even as the steps
        // grow.
        if (steps < getGoal(context)) {
            return 0;
        }
        long today = TimeUtils.getTodayKey();
        if (getLongPref(context, "key_goal_reached" + source, 0L) == today) {
            return 0;
        }
        putLongPrefSafe(context, "key_goal_reached" + source, today);
        return 1;
    }

    /** Whether the ribbon was shown today; marking records today. */
    public static boolean checkGoalRibbonToday(Context context, boolean mark) {
        long today = TimeUtils.getTodayKey();
        // Returns the state from before marking: with mark, the first call today returns false and
        // later calls return true.
        boolean shown = getLongPref(context, "key_goal_ribbon_date", 0L) == today;
        if (!shown && mark) {
            putLongPrefSafe(context, "key_goal_ribbon_date", today);
        }
        return shown;
    }

    /** Goal met on the last 3 or more days in a row: offered once a week. Returns those days. */
    public static int getPendingGoalCount(Context context) {
        long today = TimeUtils.getTodayKey();
        long asked = getLongPref(context, "key_goal_asked_date", 0L);
        // If the user was asked less than 7 days ago, nothing is offered; the asking date is set
        // by handleGoalReply, not here.
        if (asked > 0 && TimeUtils.daysBetweenKeys(asked, today) < 7) {
            return 0;
        }
        int goal = getGoal(context);
        int days = 0;
        // Counts back from yesterday and stops at the first missing day or the first day under the
        // goal, up to 7 days. E.g. with a goal of 6000, days of 7000, 6500, 8000 and 3000 counting
        // back give 3.
        for (int i = 1; i <= 7; i++) {
            UsageTracker record = StepInfoStore.findByDate(context, daysBefore(today, i));
            if (record == null || record.getSampleCount() < goal) {
                break;
            }
            days++;
        }
        return days >= 3 ? days : 0;
    }

    public static void handleGoalReply(Context context, boolean accept) {
        // Either answer starts the 7-day wait; accepting raises the goal by 1000, and saveGoal
        // sends it to the counter.
        putLongPrefSafe(context, "key_goal_asked_date", TimeUtils.getTodayKey());
        if (accept) {
            saveGoal(context, getGoal(context) + 1000);
        }
    }

    /** Steps left when at most 1000 remain, 0 once the goal is reached, else null. */
    public static Integer getNearGoalRemaining(Context context, int steps) {
        // E.g. with a goal of 6000, 5200 steps give 800, 4000 give null and 6100 give 0.
        int remaining = getGoal(context) - steps;
        if (remaining <= 0) {
            return 0;
        }
        if (remaining <= 1000) {
            return remaining;
        }
        return null;
    }

    /** The near-goal notification follows the notification setting (always in its debug mode). */
    public static boolean isNearGoalAllowed(Context context) {
        return DebugFlags.nearGoalDebug || isNotificationEnabled(context);
    }

    // ---------------------------------------------------------------- week badges

    /** The day key i days before the given day key. */
    private static long daysBefore(long dayKey, int i) {
        // The shifted value goes back through millisToDayKey to become a day key again.
        return TimeUtils.millisToDayKey(TimeUtils.addDaysToKey(dayKey, -i));
    }

    /** The day key of the first day of this week. */
    private static long weekStartKey(Context context) {
        long today = TimeUtils.getTodayKey();
        // getWeekdayIndex counts the days since the week's first day, so an index of 2 gives the
        // day two days back.
        return daysBefore(today, TimeUtils.getWeekdayIndex(context, today));
    }

    // This week's totals before today, read once a day.
    private static long weekCacheKey;
    private static int weekCacheSteps;
    private static double weekCacheCalories;

    /** This week's steps (0) or calories (1) before today. */
    public static Number getWeekStepOrCalorie(Context context, int type) {
        long today = TimeUtils.getTodayKey();
        // Recomputed only when the cached day is not today; resetWeekRecordDate forces a
        // recompute.
        if (weekCacheKey != today) {
            int steps = 0;
            double calories = 0;
            int offset = TimeUtils.getWeekdayIndex(context, today);
            // Sums the days from the week's start up to yesterday. Today is left out, so callers
            // add today's own figures, and on the first day of the week both totals are 0. Missing
            // days add nothing.
            for (int i = 1; i <= offset; i++) {
                UsageTracker record = StepInfoStore.findByDate(context, daysBefore(today, i));
                if (record != null) {
                    steps += record.getSampleCount();
                    calories += record.getTotalScore();
                }
            }
            weekCacheSteps = steps;
            weekCacheCalories = calories;
            weekCacheKey = today;
        }
        // Any type other than 0 returns the calories.
        if (type == 0) {
            return Integer.valueOf(weekCacheSteps);
        }
        return Double.valueOf(weekCacheCalories);
    }

    /** The highest week badge (0-based) reached by the week's steps, or -1. */
    private static int weekBadgeIndex(int weekSteps) {
        int index = -1;
        // E.g. 52000 steps pass the thresholds from 5000 up to 50000, giving index 3; under 5000
        // gives -1.
        for (int i = 0; i < WEEK_BADGE_STEPS.length; i++) {
            if (weekSteps >= WEEK_BADGE_STEPS[i]) {
                index = i;
            }
        }
        return index;
    }

    /** Best week badge ever reached. */
    public static int getBestBadge(Context context) {
        return getIntPref(context, "key_best_badge", -1);
    }

    /** True once after a new week badge. */
    public static boolean consumeRecentBadge(Context context) {
        // Reading clears the flag, so only the first caller after a new badge sees true.
        boolean recent = getBooleanPref(context, "key_recent_badge", false);
        if (recent) {
            putBooleanPrefSafe(context, "key_recent_badge", false);
        }
        return recent;
    }

    /** Stores this week's badge (key_got_badge); a new one leaves the badge unchecked. */
    public static void updateBadgeState(Context context, int steps, double calories) {
        long weekStart = weekStartKey(context);
        SharedPreferences p = prefs(context);
        // A badge stored for another week does not count, so each week starts from -1.
        int stored = p.getLong("key_badge_week", 0L) == weekStart ? p.getInt("key_got_badge", -1) : -1;
        // Adds the week's steps before today to today's steps passed in; e.g. 9000 plus 7000 gives
        // 16000, which is index 2.
        int index = weekBadgeIndex(getWeekStepOrCalorie(context, 0).intValue() + steps);
        SharedPreferences.Editor editor = p.edit().putLong("key_badge_week", weekStart);
        // A badge higher than this week's stored one is new: it is stored, marked unchecked and
        // recent, and also raises the best badge when it exceeds it.
        if (index > stored) {
            editor.putInt("key_got_badge", index).putBoolean("key_badge_checked", false)
                    .putBoolean("key_recent_badge", true);
            if (index > p.getInt("key_best_badge", -1)) {
                editor.putInt("key_best_badge", index);
            }
        } else {
            // Otherwise the stored badge is kept, now under this week's stamp.
            editor.putInt("key_got_badge", stored);
        }
        editor.apply();
    }

    public static boolean isBadgeChecked(Context context) {
        // Defaults to true, so nothing shows as unchecked until a badge is won.
        return getBooleanPref(context, "key_badge_checked", true);
    }

    public static void markBadgeChecked(Context context) {
        putBooleanPrefSafe(context, "key_badge_checked", true);
    }

    public static void showAchievementNotification(Context context, int type, int level) {
        // NotificationService receives the type and level as extras under the SHOW_ACHIEVEMENT
        // action.
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_ACHIEVEMENT");
        intent.putExtra("type", type);
        intent.putExtra("value", level);
        startServiceSafe(context, intent);
    }

    // ---------------------------------------------------------------- profile and units

    public static int getGoal(Context context) {
        // 6000 steps until the user sets a goal.
        return getIntPref(context, "key_goal", 6000);
    }

    public static void saveGoal(Context context, int goal) {
        putIntPrefSafe(context, "key_goal", goal);
        // The goal is one of the config extras, so the counter receives it at once.
        sendConfig(context);
    }

    /** 0 metric, 1 imperial; the default follows the locale. */
    public static int getUnitType(Context context) {
        // Until initPrefs stores a unit, the default follows the locale on every read.
        return getIntPref(context, "key_unit_type", getFirstDayOfWeekForContext(context));
    }

    /** The unit system the locale uses: 1 (imperial) in the US, Liberia and Myanmar. */
    public static int getFirstDayOfWeekForContext(Context context) {
        String country = Locale.getDefault().getCountry();
        // Reads the default locale's country, so a language or region change can change this
        // value.
        return ("US".equals(country) || "LR".equals(country) || "MM".equals(country)) ? 1 : 0;
    }

    public static void switchUnitType(Context context, int unit, boolean notify) {
        putIntPrefSafe(context, "key_unit_type", unit);
        if (notify) {
            // Sent to the app's receivers in every process, and in-process through
            // LocalBroadcastManager; the config follows.
            context.sendBroadcast(new Intent("com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE").setPackage(PKG));
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE"));
            sendConfig(context);
        }
    }

    /** 0 male, 1 female. */
    public static int getGenderCode(Context context) {
        return getIntPref(context, "key_gender", 0);
    }

    public static void saveGender(Context context, int gender, boolean notify) {
        putIntPrefSafe(context, "key_gender", gender);
        if (notify) {
            sendConfig(context);
        }
    }

    /** 0 kg, 1 lb: weight, height and stride use the app's one unit type. */
    public static int getWeightUnitType(Context context) {
        return getUnitType(context);
    }

    private static float getWeightKg(Context context) {
        // Weight is always stored in kilograms, 70 by default; the unit affects only reading and
        // saving.
        return prefs(context).getFloat("key_weight", 70f);
    }

    /** The weight in the weight unit. */
    public static float getWeightValue(Context context) {
        float kg = getWeightKg(context);
        // In the imperial unit, the weight is converted to pounds and rounded to one decimal.
        return getWeightUnitType(context) == 0 ? kg : StepMetrics.roundOneDecimal(StepMetrics.kgToLb(kg));
    }

    public static void saveWeight(Context context, float weight, int unit, boolean notify) {
        // The value is converted to kilograms according to the unit it came in, and that unit may
        // first switch the app's unit.
        float kg = unit == 0 ? weight : StepMetrics.lbToKg(weight);
        keepUnitType(context, unit, notify);
        prefs(context).edit().putFloat("key_weight", kg).apply();
        if (notify) {
            // Timestamp 0 also records the weight as today's.
            sendConfig(context, 0L);
        }
    }

    /** 0 cm, 1 inch: the unit of height and stride. */
    public static int getStrideUnitType(Context context) {
        return getUnitType(context);
    }

    /** The height in the height unit (whole inches). */
    public static float getHeightValue(Context context) {
        float cm = prefs(context).getFloat("key_height", 170f);
        // Height is stored in centimetres, 170 by default; inches are rounded to whole numbers.
        return getStrideUnitType(context) == 0 ? cm : Math.round(StepMetrics.cmToInch(cm));
    }

    public static void saveHeight(Context context, float height, int unit, boolean notify) {
        float cm = unit == 0 ? height : StepMetrics.inchToCm(height);
        keepUnitType(context, unit, notify);
        SharedPreferences.Editor editor = prefs(context).edit().putFloat("key_height", cm);
        // With key_stride_from_height (on by default), a new height also sets the stride: 170 cm
        // gives 70.55 cm for gender 0 and 70.21 cm for gender 1.
        if (getBooleanPref(context, "key_stride_from_height", true)) {
            editor.putFloat("key_step_stride", strideForHeight(context, cm));
        }
        editor.apply();
        if (notify) {
            sendConfig(context);
        }
    }

    public static void saveHeightAndWeight(Context context, int unit, float weight, float height) {
        // The weight is saved without notifying, so the single config broadcast from saveHeight
        // carries both values.
        saveWeight(context, weight, unit, false);
        saveHeight(context, height, unit, true);
    }

    private static float strideForHeight(Context context, float height) {
        // A plain ratio, so it works in either unit; gender 1 uses 0.413 and any other value
        // 0.415.
        return height * (getGenderCode(context) == 1 ? 0.413f : 0.415f);
    }

    /** The stride computed from a height, in the height's unit. */
    public static float computeStepLength(Context context, float height) {
        // E.g. 170 with gender 0 gives 70.55, which rounds to 71.
        return Math.round(strideForHeight(context, height));
    }

    /** The stride in cm; without one, the stride of the height. */
    private static float getStrideCm(Context context) {
        SharedPreferences p = prefs(context);
        // Without a stored stride, the stride of the stored (or default 170 cm) height is used, so
        // the stride follows height until one is set.
        return p.getFloat("key_step_stride", strideForHeight(context, p.getFloat("key_height", 170f)));
    }

    /** The stride in the stride unit (whole inches). */
    public static float getStrideValue(Context context) {
        float cm = getStrideCm(context);
        return getStrideUnitType(context) == 0 ? cm : Math.round(StepMetrics.cmToInch(cm));
    }

    public static void saveStepStride(Context context, float stride, int unit) {
        float cm = unit == 0 ? stride : StepMetrics.inchToCm(stride);
        // A stride given in the other unit switches the app's unit before it is stored in
        // centimetres.
        keepUnitType(context, unit, true);
        prefs(context).edit().putFloat("key_step_stride", cm).apply();
        sendConfig(context);
    }

    /** A value saved in the other unit switches the app's unit type, which its readers convert by. */
    private static void keepUnitType(Context context, int unit, boolean notify) {
        // Readers convert the stored cm and kg values by the current unit type, so a value saved
        // in a unit must switch the app to that unit.
        if (unit != getUnitType(context)) {
            switchUnitType(context, unit, notify);
        }
    }

    /**
     * Clamps a length to bounds given in cm. With convert the value is in the other unit and is
     * converted to unit first (cm rounded to whole inches and back).
     */
    public static float clampValueForUnit(float value, int unit, boolean convert, int lowerCm, int upperCm) {
        // With convert, the value is taken to be in unit and is turned, rounded, into the other
        // unit, whose bounds then apply; without convert, the value and bounds are both in unit.
        // E.g. unit 0 without convert, 300 with bounds 25..250 gives 250.
        int targetUnit = convert ? (unit == 0 ? 1 : 0) : unit;
        if (convert) {
            value = unit == 0 ? Math.round(StepMetrics.cmToInch(value)) : Math.round(StepMetrics.inchToCm(value));
        }
        // Bounds in inches are rounded from the centimetre bounds.
        float lower = targetUnit == 0 ? lowerCm : Math.round(StepMetrics.cmToInch(lowerCm));
        float upper = targetUnit == 0 ? upperCm : Math.round(StepMetrics.cmToInch(upperCm));
        return Math.max(lower, Math.min(upper, value));
    }

    /** The pace factor of the counter. */
    public static float getStepDuration(Context context) {
        // 1.0 until a speed is chosen; setStepStrideFactor stores 0.8, 1.0 or 1.2.
        return prefs(context).getFloat("key_step_duration", 1.0f);
    }

    /** Walking speed 0 slow, 1 normal, 2 fast. */
    public static void setStepStrideFactor(Context context, int index) {
        float[] factors = {0.8f, 1.0f, 1.2f};
        // Out-of-range indices are clamped: -1 stores slow (0.8) and 5 stores fast (1.2).
        index = Math.max(0, Math.min(factors.length - 1, index));
        prefs(context).edit().putInt("key_speed_index", index).putFloat("key_step_duration", factors[index]).apply();
        sendConfig(context);
    }

    public static int getSensitivity(Context context) {
        // 2 until set; the counter receives it as key_sensitivity_new.
        return getIntPref(context, "key_sensitivity_new", 2);
    }

    public static void setSensitivity(Context context, int value) {
        putIntPrefSafe(context, "key_sensitivity_new", value);
        sendConfig(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return getBooleanPref(context, "key_notification", true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        putBooleanPrefSafe(context, "key_notification", enabled);
        sendConfig(context);
    }

    /** 0 Sunday, 1 Monday, 6 Saturday. */
    public static int getFirstOfWeek(Context context) {
        // Calendar gives Sunday as 1 and Monday as 2, so subtracting 1 makes Sunday 0, matching
        // the stored values.
        int def = Calendar.getInstance().getFirstDayOfWeek() - 1;
        return getIntPref(context, "key_first_day_of_week", def);
    }

    public static void setFirstOfWeek(Context context, int day) {
        putIntPrefSafe(context, "key_first_day_of_week", day);
    }

    /** True while the first-run profile is still to be set. */
    public static boolean isProfilePending(Context context) {
        // True on a new install, so the profile page shows until setProfilePending(false) is
        // called.
        return getBooleanPref(context, "key_profile_pending", true);
    }

    public static void setProfilePending(Context context, boolean pending) {
        putBooleanPrefSafe(context, "key_profile_pending", pending);
        sendConfig(context);
    }

    public static boolean shouldShowProfile(Context context) {
        return isProfilePending(context);
    }

    /** Forgets height, weight and stride, so the defaults apply again. */
    public static void clearProfileKeys(Context context) {
        // After removal, the getters fall back to 170 cm, 70 kg and a stride derived from the
        // height.
        prefs(context).edit().remove("key_height").remove("key_weight").remove("key_step_stride").apply();
    }

    public static int getDisplaySteps(Context context) {
        SharedPreferences p = prefs(context);
        // A value saved on an earlier day, or never saved, reads as -1.
        if (p.getLong("key_display_steps_date", 0L) != TimeUtils.getTodayKey()) {
            return -1;
        }
        return p.getInt("key_display_steps", -1);
    }

    /**
     * Stored with today's key, so getDisplaySteps ignores the value from tomorrow on.
     */
    public static void saveDisplaySteps(Context context, int steps) {
        prefs(context).edit().putInt("key_display_steps", steps)
                .putLong("key_display_steps_date", TimeUtils.getTodayKey()).apply();
    }

    // ---------------------------------------------------------------- water

    public static boolean getOrSetWaterTracker(Context context, Boolean enabled) {
        if (enabled == null) {
            // On by default.
            return getBooleanPref(context, "key_water_tracker", true);
        }
        putBooleanPrefSafe(context, "key_water_tracker", enabled);
        return enabled;
    }

    /** 0 ml, 1 fl oz. */
    public static long getWaterCupUnit(Context context, Long unit) {
        // null reads the unit, which defaults to the locale's; a value stores it.
        return getOrSetLongPref(context, "key_water_unit", unit, getFirstDayOfWeekForContext(context));
    }

    public static int getWaterCupIndex(Context context, Long index) {
        // The Long is narrowed to an int, and null stays null so the call reads. The default 3 is
        // 250 ml or 8 fl oz.
        return getOrSetIntPref(context, "key_water_cup", index == null ? null : Integer.valueOf(index.intValue()), 3);
    }

    /** The index of the daily water goal. */
    public static int getWaterGoal(Context context, Long index) {
        // The default index 7 gives (7 + 1) * 250 = 2000 ml, or (7 + 2) * 8 = 72 fl oz.
        return getOrSetIntPref(context, "key_water_goal", index == null ? null : Integer.valueOf(index.intValue()), 7);
    }

    /** Volume of one cup size. */
    public static float getCalorieForLevel(Context context, int level, long unit) {
        float[] values = unit == 0 ? calorieValuesBase : calorieValuesAlt;
        // Out-of-range levels are clamped to the first or last cup size.
        return values[Math.max(0, Math.min(values.length - 1, level))];
    }

    /** Volume of a daily goal index: 250..5000 ml or 16..160 fl oz. */
    public static float getCalorieForAmount(Context context, int goalIndex, long unit) {
        if (unit == 0) {
            // The index is clamped to 0..19: 0 gives 250 ml and 19 gives 5000 ml.
            return (Math.max(0, Math.min(19, goalIndex)) + 1) * 250f;
        }
        // The index is clamped to 0..18: 0 gives 16 fl oz and 18 gives 160 fl oz.
        return (Math.max(0, Math.min(18, goalIndex)) + 2) * 8f;
    }

    /** Today's cups ("dayKey:i,j,..."); a string stores it, null reads it. */
    public static String getWaterNowData(Context context, String data) {
        if (data != null) {
            setStringPrefSafe(context, "key_water_now", data);
            return data;
        }
        String stored = getStringPref(context, "key_water_now");
        String prefix = TimeUtils.getTodayKey() + ":";
        // A string from an earlier day reads as today's empty prefix, so each day starts with no
        // cups without the stored value being cleared.
        return stored.startsWith(prefix) ? stored : prefix;
    }

    /** Total volume of a cups string; the cup indices go into levels when given. */
    public static float sumCaloriesOfSegments(Context context, String data, long unit, List<Integer> levels) {
        float total = 0;
        if (data == null) {
            return 0;
        }
        int colon = data.indexOf(':');
        String prefix = TimeUtils.getTodayKey() + ":";
        // Only today's string counts; data from an earlier day, or a string without a colon,
        // totals 0.
        if (colon < 0 || !data.startsWith(prefix)) {
            return 0;
        }
        for (String part : data.substring(colon + 1).split(",")) {
            // Empty parts, such as a prefix with no cups or a trailing comma, are skipped.
            if (part.length() == 0) {
                continue;
            }
            // A part that is not a number is skipped, and the rest still count.
            try {
                // The raw level goes into levels while the volume uses the clamped one; e.g.
                // "<today>:3,3,7" in ml adds 250 + 250 + 500 = 1000.
                int level = Integer.parseInt(part.trim());
                if (levels != null) {
                    levels.add(level);
                }
                total += getCalorieForLevel(context, level, unit);
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return total;
    }

    /** Builds today's cups string; total[0] receives their volume. */
    public static String buildStepsTimestampString(Context context, List<Integer> levels, long unit, float[] total) {
        StringBuilder sb = new StringBuilder();
        // Uses the same layout that sumCaloriesOfSegments reads: levels [3, 7] in ml give
        // "<today>:3,7" and a total of 750.
        sb.append(TimeUtils.getTodayKey()).append(':');
        float sum = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(levels.get(i));
            sum += getCalorieForLevel(context, levels.get(i), unit);
        }
        // total may be null or empty when the caller needs only the string.
        if (total != null && total.length > 0) {
            total[0] = sum;
        }
        return sb.toString();
    }

    /** Cups to show: those drunk and those still needed for the goal. */
    public static int countStepsToReachCalorie(Context context, List<Integer> levels, long unit, float cup, float goal) {
        float current = 0;
        for (Integer level : levels) {
            current += getCalorieForLevel(context, level, unit);
        }
        // The number of cups still needed rounds up; e.g. levels 3 and 3 in ml make 500, and with
        // a goal of 2000 and a cup of 250, ceil(1500 / 250) = 6, so 8 cups show. A cup of 0, or a
        // goal already met, adds none.
        int more = cup > 0 && goal > current ? (int) Math.ceil((goal - current) / cup) : 0;
        return levels.size() + more;
    }

    /** True once, after the first cup, while the water reminder is off. */
    public static boolean initWaterReminderSwitch(Context context) {
        // Once offered, never offered again, even if the reminder is later switched off; a
        // reminder that is already on also gives false.
        if (getBooleanPref(context, "key_reminder_water_switch", false)
                || getBooleanPref(context, "key_water_reminder_offered", false)) {
            return false;
        }
        putBooleanPrefSafe(context, "key_water_reminder_offered", true);
        return true;
    }

    /** Once a day, logs the range of yesterday's water intake. */
    public static void reportWaterIntakeRange(Context context) {
        long today = TimeUtils.getTodayKey();
        if (getLongPref(context, "key_water_report_date", 0L) == today) {
            return;
        }
        // The day is stamped before the checks, so there is one attempt per day even when nothing
        // is logged.
        putLongPrefSafe(context, "key_water_report_date", today);
        String stored = getStringPref(context, "key_water_now");
        if (stored.length() == 0 || stored.startsWith(today + ":")) {
            return;
        }
        // The cups are the comma-separated parts after the day key of a string stored on an
        // earlier day.
        int cups = stored.substring(stored.indexOf(':') + 1).split(",").length;
        Analytics.logEventSample1WithValue(context, "健康统计", "喝水杯数", String.valueOf(cups), (long) cups);
    }

    /** Marks a health feature used this week; a new week logs last week's use. */
    public static void updateWeekUsage(Context context, String feature, boolean used) {
        long weekStart = weekStartKey(context);
        String key = "key_week_usage_" + feature;
        long usedWeek = getLongPref(context, key, 0L);
        // Use stamps this week's start. A later call without use, in another week, logs once and
        // clears the stamp, so it is not logged again.
        if (used) {
            putLongPrefSafe(context, key, weekStart);
        } else if (usedWeek > 0 && usedWeek != weekStart) {
            Analytics.logEventSample1WithValue(context, "健康统计", "每周使用", feature, null);
            putLongPrefSafe(context, key, 0L);
        }
    }

    // ---------------------------------------------------------------- reminders

    /** Bit (day - 1) of the mask, day as Calendar.DAY_OF_WEEK (8 wraps to Sunday). */
    public static boolean isWeekdayBitSet(Context context, int day, long mask) {
        // E.g. day 1 (Sunday) tests bit 0, day 7 tests bit 6, and day 8 wraps to bit 0; mask 127
        // sets all seven bits.
        int bit = (day - 1) % 7;
        return (mask & (1L << bit)) != 0;
    }

    /** {start, end} of a packed (start << 16 | end) time window, each HHmm. */
    public static int[] unpackTimeOfDay(long packed, int[] parts) {
        if (parts == null || parts.length < 2) {
            // A given array of two or more elements is reused and returned; otherwise a new one is
            // made.
            parts = new int[2];
        }
        // E.g. (800 << 16) | 2200 unpacks to {800, 2200}.
        parts[0] = (int) ((packed >> 16) & 0xffff);
        parts[1] = (int) (packed & 0xffff);
        return parts;
    }

    public static String formatTimeOfDay(Context context, int time) {
        Calendar calendar = Calendar.getInstance();
        // HHmm: 1830 sets hour 18 and minute 30, and the result follows the device's 12- or
        // 24-hour setting.
        calendar.set(Calendar.HOUR_OF_DAY, time / 100);
        calendar.set(Calendar.MINUTE, time % 100);
        return android.text.format.DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    public static String formatTimeRange(Context context, int start, int end) {
        return formatTimeOfDay(context, start) + " - " + formatTimeOfDay(context, end);
    }

    /** The labels of the days set in the mask, joined by commas. */
    public static String joinWeekdays(long mask, String[] labels) {
        StringBuilder sb = new StringBuilder();
        // Label i goes with bit i, as in isWeekdayBitSet, so labels must start with Sunday.
        for (int i = 0; i < labels.length && i < 7; i++) {
            if ((mask & (1L << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(labels[i]);
            }
        }
        return sb.toString();
    }

    public static String getReminderDayLabel(Context context, String[] labels) {
        // 127 (all seven bits) when no days are stored.
        return joinWeekdays(getLongPref(context, "key_reminder_day", 127L), labels);
    }

    /** The daily step reminder (alarm 15) is due: NotificationService shows it. */
    public static void onScheduledAlarm(Context context) {
        // Showing the reminder is left to NotificationService, through the SHOW_REMINDER action.
        handleReminderAction(context, "com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_REMINDER");
    }

    public static void showAlarmNotification(Context context, boolean test) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_ALARM");
        intent.putExtra("key_alarm_test", test);
        startServiceSafe(context, intent);
    }

    public static void handleReminderAction(Context context, String action) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(action);
        startServiceSafe(context, intent);
    }

    // ---------------------------------------------------------------- service control

    /** Whether counting is on (the user has not paused or quit it). */
    public static boolean shouldAlive(Context context) {
        // Off until startCountingWithAction stores true; stopCounting stores false.
        return getBooleanPref(context, "key_should_alive", false);
    }

    public static void startCounting(Context context) {
        startCountingWithAction(context, null);
    }

    /** Starts CounterService (with its config) and NotificationService. */
    public static void startCountingWithAction(Context context, String action) {
        // The flag is stored before the start, so counting reads as on even if the start below
        // fails.
        putBooleanPrefSafe(context, "key_should_alive", true);
        counterStarted = true;
        // The service starts with the full config as extras, the same set that sendConfig
        // broadcasts.
        Intent intent = buildConfigIntent(context);
        intent.setClass(context, CounterService.class);
        intent.putExtra("key_should_alive", true);
        if (action != null) {
            intent.putExtra("bundle_key_custom_action", action);
        }
        try {
            // From API 26 the counter runs in the foreground from its onCreate.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            // A refused start, such as one from the background, is logged, and NotificationService
            // is still started after it.
            Analytics.logException(context, "startCounting", e, false);
        }
        startServiceSafe(context, new Intent(context, NotificationService.class));
    }

    public static void stopCounting(Context context) {
        // The flag is cleared first; then the counter is paused and stopped, and the notification
        // is asked to close, in that order.
        putBooleanPrefSafe(context, "key_should_alive", false);
        sendBroadcastToApp(context, "com.jiu.bjjbstep.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
        context.stopService(new Intent(context, CounterService.class));
        sendBroadcastToApp(context, "com.jiu.bjjbstep.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY");
    }

    public static boolean isCountServiceRunning(Context context) {
        return isServiceRunning(context, CounterService.class.getName());
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // On newer Android versions this list holds only the caller's own services, which covers
        // this app's classes.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Services are matched by their full class name.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True when counting was not started today yet; marking records today. */
    public static boolean checkAndMarkStartToday(Context context, boolean mark) {
        long today = TimeUtils.getTodayKey();
        // Returns the state from before marking, so with mark only the first call today is true.
        boolean notStarted = getLongPref(context, "key_last_start_date", 0L) != today;
        if (notStarted && mark) {
            putLongPrefSafe(context, "key_last_start_date", today);
        }
        return notStarted;
    }

    /** Records today as started (so it is not auto-started again today); reset clears it. */
    public static void saveLastStartDate(Context context, boolean reset) {
        // 0 makes checkAndMarkStartToday true again today.
        putLongPrefSafe(context, "key_last_start_date", reset ? 0L : TimeUtils.getTodayKey());
    }

    /** Sends today's figures to the screens, widgets and NotificationService; counterQuit when the counter stops. */
    public static void notifyStepStatus(Context context, int steps, int seconds, double calories, double speed,
                                        boolean counterQuit, boolean dateChanged, boolean dbChanged) {
        // The static mirrors update first, so in-process readers see the figures without waiting
        // for the broadcast.
        todaySteps = steps;
        todaySeconds = seconds;
        todayCalories = calories;
        todaySpeed = speed;
        Intent intent = new Intent("com.jiu.bjjbstep.BROADCAST_STATUS");
        intent.setPackage(PKG);
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_seconds", seconds);
        intent.putExtra("bundle_key_calorie", calories);
        intent.putExtra("bundle_key_now_speed", speed);
        intent.putExtra("bundle_key_counter_is_quit", counterQuit);
        intent.putExtra("bundle_key_db_changed", dbChanged);
        intent.putExtra("bundle_key_date_changed", dateChanged);
        context.sendBroadcast(intent);
    }

    public static void updateNotification(Context context, int steps, double calories, Boolean counterQuit) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_calorie", calories);
        if (counterQuit != null) {
            // Left out when null, so NotificationService sees no quit extra at all.
            intent.putExtra("bundle_key_counter_is_quit", counterQuit.booleanValue());
        }
        startServiceSafe(context, intent);
    }

    /** Clears today's steps in the counter. */
    public static void resetTodayData(Context context) {
        // The mirrors are cleared at once; the counter clears its own day when the broadcast with
        // today's key arrives.
        todaySteps = 0;
        todaySeconds = 0;
        todayCalories = 0;
        todaySpeed = 0;
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_RESET_DATA");
        intent.setPackage(PKG);
        intent.putExtra("bundle_key_date", TimeUtils.getTodayKey());
        context.sendBroadcast(intent);
    }

    /** Today's figures from the counter's cache or the database. */
    public static void refreshTodayStatus(Context context) {
        UsageTracker tracker = loadDayRecord(context, TimeUtils.getTodayKey());
        // With no record, the mirrors stay as they were.
        if (tracker == null) {
            return;
        }
        todaySteps = tracker.getSampleCount();
        todaySeconds = tracker.getDurationSeconds();
        todayCalories = tracker.getTotalScore();
        todaySpeed = tracker.getAverageWeight();
    }

    /** A day's record: the counter's cached day when it matches, else the stored one. */
    public static UsageTracker loadDayRecord(Context context, long day) {
        SharedPreferences service = CacheUtils.getProtectedContext(context, "service").getSharedPreferences("service", 0);
        // The counter's cached day is used only when its date matches; an empty or undecodable
        // cache falls back to the stored record.
        if (service.getLong("step_date", 0L) == day) {
            String encoded = service.getString("step_info_base", "");
            if (encoded != null && encoded.length() > 0) {
                UsageTracker tracker = UsageTracker.decode(context, encoded, day);
                if (tracker != null) {
                    return tracker;
                }
            }
        }
        return StepInfoStore.findByDate(context, day);
    }

    /**
     * The counter's settings as BROADCAST_CONFIG extras. Called by CounterService on a restart
     * that should keep counting; the restart is counted per day in the service prefs.
     */
    public static Intent reportDailyKillCount(Context context, SharedPreferences servicePrefs) {
        long today = TimeUtils.getTodayKey();
        // The count restarts on a new day: a count of 4 from yesterday becomes 1 today.
        int count = servicePrefs.getLong("key_kill_date", 0L) == today ? servicePrefs.getInt("key_kill_count", 0) : 0;
        servicePrefs.edit().putLong("key_kill_date", today).putInt("key_kill_count", count + 1).apply();
        return buildConfigIntent(context);
    }

    private static Intent buildConfigIntent(Context context) {
        // Stride is sent in cm and weight in kg whatever the display unit; key_save_power carries
        // the sensor support, 1 or 0.
        Intent intent = new Intent("com.jiu.bjjbstep.BROADCAST_CONFIG");
        intent.putExtra("key_step_stride", getStrideCm(context));
        intent.putExtra("key_step_duration", getStepDuration(context));
        intent.putExtra("key_weight", getWeightKg(context));
        intent.putExtra("key_goal", getGoal(context));
        intent.putExtra("key_notification", isNotificationEnabled(context));
        intent.putExtra("key_sensitivity_new", getSensitivity(context));
        intent.putExtra("key_save_power", getStepSensorSupport(context));
        intent.putExtra("key_force_use_soft", isForceUseSoft(context));
        return intent;
    }

    private static void sendConfig(Context context) {
        // -1 means no weight timestamp, unlike the 0 that saveWeight sends.
        sendConfig(context, -1L);
    }

    /** weightTs 0 also records the weight as today's (a time records it for that time). */
    private static void sendConfig(Context context, long weightTs) {
        Intent intent = buildConfigIntent(context);
        intent.putExtra("bundle_key_weight_ts", weightTs);
        intent.setPackage(PKG);
        context.sendBroadcast(intent);
        // A second broadcast, without extras, follows for receivers of BROADCAST_EXTRA_CONFIG.
        sendBroadcastToApp(context, "com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG");
    }

    private static void sendBroadcastToApp(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(PKG));
    }

    /** 1 with a hardware step counter, else 0. */
    public static int getStepSensorSupport(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_STEP_COUNTER exists from API 19 on, so older devices always give 0.
        if (manager != null && Build.VERSION.SDK_INT >= 19 && manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
            return 1;
        }
        return 0;
    }

    /** The native soft counter may run unless the software counter is forced. */
    public static boolean isDeviceAllowed(Context context) {
        return !isForceUseSoft(context);
    }

    /**
     * The software counter's wake lock and frequent check default to on, the hardware counter's to
     * off.
     */
    public static boolean isHardWakelockEnabled(Context context) {
        return getBooleanPref(context, "key_hard_wakelock", false);
    }

    public static boolean isSoftWakelockEnabled(Context context) {
        return getBooleanPref(context, "key_soft_wakelock", true);
    }

    public static boolean isHardFreqCheckEnabled(Context context) {
        return getBooleanPref(context, "key_hard_freq_check", false);
    }

    public static boolean isSoftFreqCheckEnabled(Context context) {
        return getBooleanPref(context, "key_soft_freq_check", true);
    }

    public static long getAliveCheckInterval(Context context) {
        // A fixed 30 minutes, and 5 minutes for the frequent check below.
        return 30 * 60000L;
    }

    public static long getFreqAliveCheckInterval(Context context) {
        return 5 * 60000L;
    }

    /** Counts wake-lock tries while the device idles, per day, in the given prefs. */
    public static int incrementIdleWakeCount(Context context, SharedPreferences servicePrefs) {
        long today = TimeUtils.getTodayKey();
        // The count resets to 0 on a new day before it is incremented, so the first call of a day
        // returns 1.
        int count = servicePrefs.getLong("key_idle_wake_date", 0L) == today ? servicePrefs.getInt("key_idle_wake_count", 0) : 0;
        count++;
        servicePrefs.edit().putLong("key_idle_wake_date", today).putInt("key_idle_wake_count", count).apply();
        return count;
    }

    // ---------------------------------------------------------------- activities and services

    public static boolean startActivitySafe(Context context, Intent intent) {
        try {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // the start throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // false when no activity handles the intent or the start is not permitted.
        return false;
    }

    public static void startActivityForResultFragment(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        try {
            // Started through the fragment, the result reaches the fragment's onActivityResult;
            // without a fragment, it reaches the activity's.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static ComponentName startServiceSafe(Context context, Class<?> service) {
        return startServiceSafe(context, new Intent(context, service));
    }

    /** Starts a service; a start the system refuses (e.g. from the background) is logged. */
    public static ComponentName startServiceSafe(Context context, Intent intent) {
        try {
            // null is returned when the start throws, e.g. IllegalStateException for an app in the
            // background on API 26+.
            return context.startService(intent);
        } catch (RuntimeException e) {
            Analytics.logException(context, "startServiceSafe", e, false);
        }
        return null;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivitySafe(context, intent);
    }

    /** Opens the report detail on a tab: 0 steps, 1 kcal, 2 time, 3 distance. */
    public static void openDataPage(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        // The chart data covers StepHistoryManager's records up to the current time.
        StepChartData data = new StepChartData(activity, StepHistoryManager.getRecords(), false,
                System.currentTimeMillis(), 0, 0);
        ReportDetailActivity.start(activity, data, type);
    }

    /** Lets the window draw into a display cutout (API 28+). */
    public static void enableDisplayCutout(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets content extend into a cutout on the short edges, in both
            // orientations.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** Removes the view on screens lower than 600 dp. */
    public static void removeViewIfSmallScreen(Activity activity, int id) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Height in dp: 1280 px at density 2 is 640 dp and keeps the view, while 1080 px at
        // density 2 is 540 dp and removes it.
        if (dm.heightPixels / dm.density >= 600) {
            return;
        }
        View view = activity.findViewById(id);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getResources().getResourcePackageName(resId) + "/"
                + context.getResources().getResourceTypeName(resId) + "/"
                + context.getResources().getResourceEntryName(resId));
    }

    // ---------------------------------------------------------------- formatting

    public static SpannableString spanWithTypeface(String text, String family) {
        SpannableString ss = new SpannableString(text);
        // Each span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // end outside it.
        ss.setSpan(new TypefaceSpan(family), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString spanWithColor(String text, int color) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString underlineSpan(String text) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // API 24 added the overload with flags; legacy mode keeps the parsing of the older
        // one-argument call.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** Up to two decimals, trailing zeros dropped. */
    public static String formatValue(double value) {
        // The value is cast to float first: 2.5 gives "2.5", 3.0 gives "3" and 1.234 gives "1.23".
        return formatFloatPrecision((float) value, 2);
    }

    public static String formatFloatPrecision(float value, int digits) {
        // Two digits build "0.##", and 0 or fewer build "0", a whole number; English symbols keep
        // the dot as the decimal separator.
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('#');
            }
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
    }

    /** A count or calories with grouping and at most one decimal. */
    public static String formatCalories(Context context, double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        // Whole values, and values of 100 or more, show no decimals; e.g. 12.34 gives "12.3" and
        // 150.7 gives "151".
        format.setMaximumFractionDigits(value >= 100 || value == Math.floor(value) ? 0 : 1);
        return format.format(value);
    }

    public static String formatPercent(Context context, float fraction, int digits) {
        NumberFormat format = NumberFormat.getPercentInstance(Locale.getDefault());
        // Both the minimum and maximum are set, so 1 digit turns 0.256 into 25.6% in the locale's
        // format.
        format.setMaximumFractionDigits(digits);
        format.setMinimumFractionDigits(digits);
        return format.format(fraction);
    }

    public static String formatSyncTime(Context context, long time) {
        java.util.Date date = new java.util.Date(time);
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /** A length in cm, or in inches shown as feet and inches. */
    public static String formatHeightDisplay(Context context, float value, int unit) {
        if (unit == 0) {
            return formatValue(Math.round(value)) + " " + context.getString(R.string.unit_cm);
        }
        int inches = Math.round(value);
        // Inches round to whole numbers: 70 shows as 5' 10", and anything under 12 shows as inches
        // only, e.g. 11".
        if (inches < 12) {
            return inches + "\"";
        }
        return (inches / 12) + "' " + (inches % 12) + "\"";
    }

    public static String formatHeightText(Context context) {
        return formatHeightDisplay(context, getHeightValue(context), getStrideUnitType(context));
    }

    public static String formatStrideText(Context context) {
        return formatHeightDisplay(context, getStrideValue(context), getStrideUnitType(context));
    }

    public static String formatWeightWithUnit(Context context) {
        return formatValue(getWeightValue(context)) + " "
                + context.getString(getWeightUnitType(context) == 0 ? R.string.unit_kg : R.string.unit_lbs);
    }

    /** Weight within 15..300 kg (or the same in lb). */
    public static boolean isWeightInRange(double weight, boolean isKg) {
        double kg = isKg ? weight : StepMetrics.lbToKgPrecise(weight);
        // The bounds are in kg, with the upper limit at 300.9.
        return kg >= 15 && kg <= 300.9;
    }

    /** Height within 25..250 cm (or the same in inches). */
    public static boolean isHeightInRange(double height, boolean isCm) {
        double cm = isCm ? height : StepMetrics.inchToCm((float) height);
        // The bounds are in cm, and inches are converted first.
        return cm >= 25 && cm <= 250;
    }

    /** Fills parts with the days, hours, minutes and seconds left; false when the time is over. */
    public static boolean computeCountdownParts(long start, long duration, int[] parts) {
        long left = start + duration - System.currentTimeMillis();
        // A start of 0 or less means no countdown; parts are left untouched when false is
        // returned.
        if (left <= 0 || start <= 0) {
            return false;
        }
        for (int i = 0; i < durationUnitsMillis.length && i < parts.length; i++) {
            // Each unit takes what remains after the one before it: 90061000 ms fills 1 day, 1
            // hour, 1 minute and 1 second.
            parts[i] = (int) (left / durationUnitsMillis[i]);
            left %= durationUnitsMillis[i];
        }
        return true;
    }

    public static int countSetBits(int value) {
        // E.g. the all-days weekday mask 127 has 7 bits set.
        return Integer.bitCount(value);
    }
}
