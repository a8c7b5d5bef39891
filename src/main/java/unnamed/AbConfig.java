/*
 * Resolves feature switches, ad timings and consent state from stored settings or from a JSON
 * config. Boolean and integer switches are read once through readString and cached in the public
 * static fields until resetAbFlags clears them; numeric, string and boolean config values are read
 * fresh on each call. While overrideConfig is null, values come from AdSettings directly;
 * otherwise they come from JSON held in preferences. The getBooleanSafe, getStringSafe and
 * getNumberSafe readers take a baseline through the context returned by
 * MyFileProvider.deviceContext, reread through the caller's context when that is a different
 * object, and copy the caller's config JSON to the device context when the two disagree;
 * getSelfadCode and getConsentStatus copy just their one value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;

/**
 * AB Test config.
 */
public class AbConfig {
    /**
     * Only whether this is null matters: null selects AdSettings as the source, and any non-null
     * string switches the readers to the JSON kept in preferences.
     */
    private static String overrideConfig;
    /**
     * Tri-state cache for isNonPersonalized: -1 means not yet read, 1 means non-personalized, and
     * 0 means any other consent status.
     */
    private static int cachedNonPersonalized = -1;

    /**
     * Cached switch values, where null means not yet resolved; each getter reads its key on a null
     * field and stores the result back here.
     */
    public static Boolean iapEnabled;
    public static Integer newBannerType;
    public static Boolean nearlyGoalUpdate;
    public static Boolean newAchievement;
    public static Boolean firstDayIap;
    public static Boolean hideRemoveAds;
    public static Boolean removeAds2;
    public static Boolean iapFirstNew;
    public static Boolean iapSecondNew;
    public static Boolean fullAdsMore;

    public static boolean isNonPersonalized(Context context) {
        if (cachedNonPersonalized == -1) {
            // Consent is read only once, so later consent changes are not seen until clearCache
            // sets the cache back to -1.
            cachedNonPersonalized = getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED ? 1 : 0;
        }

        return cachedNonPersonalized == 1;
    }

    public static boolean isBillingEnabled(Context context) {
        return true;
    }

    public static boolean isIapEnabled(Context context) {
        // A Play services status other than 0 forces IAP off before any stored value is read; an
        // exception from the check is swallowed and leaves the field null, so the later steps
        // still decide.
        if (iapEnabled == null) {
            try {
                // 0 表示 Google Play 服务可用
                int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (statusCode != 0) {
                    iapEnabled = false;
                }
            } catch (Throwable t) {
            }
        }

        // An active subscription forces IAP on, but only when the Play services check did not
        // already decide.
        if (iapEnabled == null) {
            if (ExerciseState.getInstance(context).isSubscribed()) {
                iapEnabled = true;
            }
        }

        // Captured before resolveBoolean so that the first-day rule below applies only when no
        // cached value and no earlier check decided the result.
        boolean isInitialLoad = iapEnabled == null;
        // Defaults to enabled, so only a stored "0" turns it off.
        boolean enabled = resolveBoolean(context, iapEnabled, true, "key_ab_enable_iap");

        if (isInitialLoad && enabled) {
            if (!isFirstDayIap(context)) {
                // Example: with key_first_day_iap off and today's key equal to the recorded first
                // date, the result is false, and because it is cached below it stays false for the
                // rest of the process.
                if (TimeUtils.getTodayKey() == AchievementUtils.getOrInitFirstDate(context)) {
                    enabled = false;
                }
            }
        }

        iapEnabled = enabled;
        return enabled;
    }

    public static boolean isFeatureOn(Context context) {
        return true;
    }

    public static int getUseC(Context context) {
        return getNumberSafe(context, "use_c", 0).intValue();
    }

    public static boolean isCrashLogEnabled(Context context) {
        return getBooleanSafe(context, "crash_log", true);
    }

    public static long getWakeupWakelockDuration(Context context) {
        return getNumberSafe(context, "wakeup_wakelock_duration", 10000L).longValue();
    }

    public static int getMaxWakeCount(Context context) {
        return getNumberSafe(context, "max_wake_count", 9999).intValue();
    }

    public static boolean isNonCrash(Context context) {
        return getBooleanSafe(context, "non_crash", false);
    }

    public static String getSelfadCode(Context context) {
        // The device context's value is the fallback. When the caller's context differs, the
        // caller's value wins and is written back to the device context if it differs;
        // IllegalStateException falls back quietly, and other exceptions are logged first.
        Context source = MyFileProvider.deviceContext(context);
        String fallback = AdSettings.getSelfadCode(source);
        if (source == context) {
            return fallback;
        }

        try {
            String result = AdSettings.getSelfadCode(context);
            if (!result.equals(fallback)) {
                AdSettings.setSelfadCode(source, result);
            }

            return result;
        } catch (IllegalStateException ignored) {
            return fallback;
        } catch (Exception e) {
            Analytics.logException(context, "getSelfadCodeSafe", e, false);
            return fallback;
        }
    }

    /**
     * Follows the same pattern as getSelfadCode, but every exception falls back without logging;
     * an identity comparison is enough because ConsentStatus is an enum.
     */
    public static ConsentStatus getConsentStatus(Context context) {
        Context source = MyFileProvider.deviceContext(context);
        ConsentStatus fallback = AdSettings.getConsentStatus(source);
        if (source == context) {
            return fallback;
        }

        try {
            ConsentStatus result = AdSettings.getConsentStatus(context);
            if (result != fallback) {
                AdSettings.setConsentStatus(source, result);
            }
            return result;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    public static void setOverrideConfig(String override) {
        overrideConfig = override;
    }

    public static void resetAbFlags(Context context) {
        // Does nothing while overrideConfig is set.
        if (!usesLocalSource()) {
            return;
        }

        LanguageUtils.clearFlags();
        // With DebugFlags.enabled, the cached fields keep their current values through the reset.
        if (!DebugFlags.enabled) {
            iapEnabled = null;
            newBannerType = null;
            nearlyGoalUpdate = null;
            newAchievement = null;
            firstDayIap = null;
            hideRemoveAds = null;
            removeAds2 = null;
            iapFirstNew = null;
            iapSecondNew = null;
            fullAdsMore = null;
        }

        // Each call passes null as the current value, so it reads its key through readString; the
        // results are not stored, so the fields are filled again only when their getters run.
        resolveBoolean(context, null, true, "key_ab_enable_iap");
        resolveInt(context, null, 2, "key_ab_new_banner_type");
        resolveBoolean(context, null, false, "key_ab_nearly_goal_update");
        resolveBoolean(context, null, false, "key_ab_new_achievement");
        resolveBoolean(context, null, false, "key_first_day_iap");
        resolveBoolean(context, null, false, "key_hide_remove_ads");
        resolveBoolean(context, null, false, "key_remove_ads_2");
        resolveBoolean(context, null, false, "key_iap_first_new");
        resolveBoolean(context, null, false, "key_iap_second_new");
        resolveBoolean(context, null, false, "key_full_ads_more");
        AdSettings.getBoolean(context, "Empty", false);
    }

    public static int getNewBannerType(Context context) {
        newBannerType = resolveInt(context, newBannerType, 2, "key_ab_new_banner_type");
        return newBannerType;
    }

    public static boolean isNearlyGoalUpdate(Context context) {
        nearlyGoalUpdate = resolveBoolean(context, nearlyGoalUpdate, false, "key_ab_nearly_goal_update");
        return nearlyGoalUpdate;
    }

    public static boolean isNewAchievement(Context context) {
        boolean enabled = resolveBoolean(context, newAchievement, false, "key_ab_new_achievement");
        // The locale check runs only while flagAt(counter, null) reports false; for the "iw" tag
        // it calls flagAt with true and forces the switch off, and that false result is then
        // cached.
        if (enabled && !LanguageUtils.flagAt(LanguageUtils.counter, null)) {
            String locale = LanguageUtils.getCurrentLanguageTag(context);
            if ("iw".equals(locale)) {
                LanguageUtils.flagAt(LanguageUtils.counter, true);
                enabled = false;
            }
        }

        newAchievement = enabled;
        return enabled;
    }

    public static boolean isFirstDayIap(Context context) {
        firstDayIap = resolveBoolean(context, firstDayIap, false, "key_first_day_iap");
        return firstDayIap;
    }

    public static boolean isHideRemoveAds(Context context) {
        hideRemoveAds = resolveBoolean(context, hideRemoveAds, false, "key_hide_remove_ads");
        return hideRemoveAds;
    }

    public static boolean isRemoveAds2(Context context) {
        removeAds2 = resolveBoolean(context, removeAds2, false, "key_remove_ads_2");
        return removeAds2;
    }


    public static boolean isIapFirstNew(Context context) {
        iapFirstNew = resolveBoolean(context, iapFirstNew, false, "key_iap_first_new");
        return iapFirstNew;
    }


    public static boolean isIapSecondNew(Context context) {
        iapSecondNew = resolveBoolean(context, iapSecondNew, false, "key_iap_second_new");
        return iapSecondNew;
    }

    public static boolean isFullAdsMore(Context context) {
        fullAdsMore = resolveBoolean(context, fullAdsMore, false, "key_full_ads_more");
        return fullAdsMore;
    }

    public static long getFullAdsCacheTime(Context context) {
        // The fallback is 1000*60*30 = 1,800,000 ms, which is thirty minutes.
        return getNumberSafe(context, "full_ads_cache_time", 1000L * 60 * 30).longValue();
    }

    public static long getFullAdsShowInterval(Context context) {
        // The fallback is 1000*60*5 = 300,000 ms, which is five minutes.
        return getNumberSafe(context, "full_ads_show_interval", 1000L * 60 * 5).longValue();
    }

    /**
     * A cached value always wins. Otherwise the default picks the parse rule: with fallback true,
     * any stored string except "0" gives true, and a missing key is read as "1"; with fallback
     * false, only "1" gives true. Example: a stored "2" gives true under fallback true and false
     * under fallback false.
     */
    private static boolean resolveBoolean(Context context, Boolean current, boolean fallback, String key) {
        if (current != null) {
            return current;
        }

        String enabledValue = "1";
        String disabledValue = "0";
        String raw;
        if (fallback) {
            raw = readString(context, key, enabledValue);
            return !disabledValue.equals(raw);
        }

        raw = readString(context, key, disabledValue);
        return enabledValue.equals(raw);
    }

    public static boolean getBooleanSafe(Context context, String key, boolean fallback) {
        Context source = MyFileProvider.deviceContext(context);
        boolean baseline = getBoolean(source, key, fallback);
        if (source == context) {
            return baseline;
        }

        try {
            boolean cross = getBoolean(context, key, fallback);
            if (cross != baseline) {
                // Copies the whole config JSON from the caller's context to the device context,
                // not only this key.
                syncPrefs(context, source);
            }
            return cross;
        } catch (IllegalStateException ignored) {
            return baseline;
        } catch (Exception e) {
            Analytics.logException(context, "getBooleanSafe", e, false);
            return baseline;
        }
    }

    /**
     * An empty or null key returns the fallback without reading anything; remote mode asks
     * readRemoteValue for type 4, which is boolean.
     */
    private static boolean getBoolean(Context context, String key, boolean fallback) {
        if (TextUtils.isEmpty(key)) {
            return fallback;
        }

        if (usesLocalSource()) {
            return AdSettings.getBoolean(context, key, fallback);
        }

        return (Boolean) readRemoteValue(context, key, fallback, 4);
    }

    public static String getStringSafe(Context context, String key, String fallback) {
        Context source = MyFileProvider.deviceContext(context);
        String baseline;
        if (usesLocalSource()) {
            baseline = AdSettings.getConfigString(source, key, fallback);
        } else {
            baseline = (String) readRemoteValue(source, key, fallback, 1);
        }

        if (source == context) {
            return baseline;
        }

        try {
            String cross;
            if (usesLocalSource()) {
                cross = AdSettings.getConfigString(context, key, fallback);
            } else {
                cross = (String) readRemoteValue(context, key, fallback, 1);
            }

            // Null-aware mismatch test: it syncs when both reads are set and differ, or when only
            // the caller's read is null; two nulls count as equal.
            if ((cross != null && !cross.equals(baseline)) || (cross == null && baseline != null)) {
                syncPrefs(context, source);
            }
            return cross;
        } catch (IllegalStateException ignored) {
            return baseline;
        } catch (Exception e) {
            Analytics.logException(context, "getStringSafe", e, false);
            return baseline;
        }
    }

    public static String getString(Context context, String key) {
        return getStringSafe(context, key, (String) null);
    }

    public static Number getNumberSafe(Context context, String key, Number fallback) {
        Context source = MyFileProvider.deviceContext(context);
        Number baseline = getNumber(source, key, fallback);
        if (source == context) {
            return baseline;
        }

        try {
            Number cross = getNumber(context, key, fallback);
            // Values from getNumber are Doubles unless the key is empty or the text fails to
            // parse, in which case the fallback's own type is returned; Number.equals compares the
            // type too, so a Double and a Long never match.
            if (!cross.equals(baseline)) {
                syncPrefs(context, source);
            }
            return cross;
        } catch (IllegalStateException ignored) {
            return baseline;
        } catch (Exception e) {
            Analytics.logException(context, "getNumberSafe", e, false);
            return baseline;
        }
    }

    /**
     * Reads the value as text, using the fallback turned into text as the default, then parses it
     * as a double. Example: getWakeupWakelockDuration's fallback 10000L becomes "10000", parses to
     * 10000.0, and longValue returns 10000. Unparseable text prints the stack trace and returns
     * the fallback.
     */
    private static Number getNumber(Context context, String key, Number fallback) {
        if (TextUtils.isEmpty(key)) {
            return fallback;
        }

        String raw;
        if (usesLocalSource()) {
            raw = AdSettings.getConfigString(context, key, String.valueOf(fallback));
        } else {
            raw = (String) readRemoteValue(context, key, String.valueOf(fallback), 1);
        }

        try {
            return Double.parseDouble(raw);
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Always reads through the device context, never the caller's. In remote mode it reads the
     * plain preference key from AdSettings.getPrefs rather than the JSON config.
     */
    public static String readString(Context context, String key, String fallback) {
        Context source = MyFileProvider.deviceContext(context);
        if (usesLocalSource()) {
            return AdSettings.getString(source, key, fallback);
        }

        return AdSettings.getPrefs(source).getString(key, fallback);
    }

    public static void clearCache() {
        // Resets only the consent cache; the switch fields are cleared by resetAbFlags.
        cachedNonPersonalized = -1;
    }

    /**
     * Callers pass the caller's context as base and the device context as secure, so the caller's
     * full config JSON overwrites the device copy.
     */
    private static void syncPrefs(Context base, Context secure) {
        String cfg = AdSettings.getConfigJson(base);
        AdSettings.setConfigJson(secure, cfg);
    }

    private static boolean usesLocalSource() {
        return overrideConfig == null;
    }

    /**
     * Prefers the "common_config" preference JSON when AdSettings reports one. If that is empty or
     * fails to parse, it tries the other config JSON, and it returns the fallback when both fail.
     * A key missing from JSON that parsed returns the fallback at once, without trying the next
     * source.
     */
    private static Object readRemoteValue(Context context, String key, Object fallback, int type) {
        if (AdSettings.hasCommonConfig(context)) {
            try {
                String json = AdSettings.getPrefs(context).getString("common_config", "");
                if (!TextUtils.isEmpty(json)) {
                    return parseConfigValue(json, key, fallback, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String legacy = AdSettings.getConfigJson(context);
        if (!legacy.equals("")) {
            try {
                return parseConfigValue(legacy, key, fallback, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fallback;
    }

    private static Object parseConfigValue(String json, String key, Object fallback, int type) throws JSONException {
        JSONObject root = new JSONObject(json);
        if (!root.has(key)) {
            return fallback;
        }

        // Type codes are 1 for string, 2 for double, 4 for boolean, and anything else for string.
        // The fallback must be of the matching Java class, or the cast throws ClassCastException,
        // which readRemoteValue catches like a parse failure.
        switch (type) {
            case 1:
                return root.optString(key, (String) fallback);
            case 2:
                return root.optDouble(key, (Double) fallback);
            case 4:
                return root.optBoolean(key, (Boolean) fallback);
            default:
                return root.optString(key, (String) fallback);
        }
    }

    /**
     * Example: a stored "abc" for key_ab_new_banner_type fails Integer.parseInt and yields 2,
     * while a missing key reads "2" and parses to 2.
     */
    private static int resolveInt(Context context, Integer current, int fallbackValue, String key) {
        if (current != null) {
            return current;
        }

        String raw = readString(context, key, String.valueOf(fallbackValue));
        try {
            return Integer.parseInt(raw);
        } catch (Throwable ignored) {
            return fallbackValue;
        }
    }
}
