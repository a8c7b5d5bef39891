/*
 * Gates, samples and forwards usage analytics events to FirebaseEventLogger. Public static entry
 * points pick a sampling rate, sometimes appending a rate suffix to the page name, then
 * logEventSampled or logPage use getInstance, check that reporting is enabled, ask shouldSample
 * and send. Sample draws live in a static map for the whole session; updateForegroundCounts stamps
 * when both counters reach zero, and the next getInstance call more than 5000 ms later clears the
 * draws so fresh ones are rolled. Logging failures, including Error, are caught and printed so
 * callers never see them.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.AbConfig;
import unnamed.AdSettings;
import unnamed.FirebaseEventLogger;

public class Analytics {

    private static Analytics instance;
    /**
     * Elapsed-realtime moment at which both foreground and background counts reached zero; 0 means
     * there is no pending stop to check.
     */
    private static long stopTimeMillis;

    /**
     * One random draw in [0,1) per SampleRate, kept until the session is reset in getInstance.
     */
    private static Map<SampleRate, Float> sampleRates = new HashMap<>();

    private Analytics() {}

    private static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }

        // Example: counts hit zero at 100000 ms; a call at 106000 ms exceeds 105000 and clears the
        // draws, while a call at 103000 ms keeps them. Either way the stop mark is reset, so it is
        // checked only once.
        if (stopTimeMillis > 0) {
            long now = SystemClock.elapsedRealtime();
            if (now > stopTimeMillis + 5000) {
                //退出app后，5秒后打开，则需要清除抽样数据，重新归档
                sampleRates.clear();
            }

            stopTimeMillis = 0;
        }

        return instance;
    }

    public static void logPageStart(Context context, String pageName) {

        // Page starts go through the 1% sample, and the suffix tags the page name with that rate.
        logPage(context, pageName + "1%", SampleRate.SAMPLE_1);
    }

    public static void logEvent(Context context, String pageName, String eventName) {
        // The three-argument form is sampled at 1%, while the four-argument form below always
        // reports when enabled.
        logEventSample1WithValue(context, pageName, eventName, null, null);
    }

    public static void logEvent(Context context, String pageName, String eventName, String value) {

        logEventSampled(context, pageName, eventName, value, null, SampleRate.SAMPLE_DEFAULT);
    }

    public static void logEventSample10(Context context, String pageName, String eventName, String value, Long longValue) {

        // Example: "daily_x" becomes "daily_x10%" here, and logEventSampled later turns it into
        // "daily_x10P".
        pageName = pageName + "10%";
        logEventSampled(context, pageName, eventName, value, longValue, SampleRate.SAMPLE_10);
    }

    public static void logEventSample1WithValue(Context context, String pageName, String eventName, String value, Long longValue) {

        pageName = pageName + "1%";
        logEventSampled(context, pageName, eventName, value, longValue, SampleRate.SAMPLE_1);
    }

    public static void logEventDefaultWithValue(Context context, String pageName, String eventName, String value, Long longValue) {
        logEventSampled(context, pageName, eventName, value, longValue, SampleRate.SAMPLE_DEFAULT);
    }

    private static void logEventSampled(Context context, String pageName, String eventName, String value, Long longValue, SampleRate sampleRate) {

        Analytics instance = getInstance();
        if (instance != null && instance.isAnalyticsEnabled(context)) {
            try {
                // Returns before any name rewriting when this session's draw falls outside the
                // rate.
                boolean sampled = instance.shouldSample(sampleRate);
                if (!sampled) {
                    return;
                }

                // Pages starting with "daily_" are sent as their own named event with parameters,
                // with '%' replaced by 'P'. All other pages go as a select-content record whose
                // item is the event name, joined to the value with '-' when the value is
                // non-empty.
                if (pageName != null && pageName.startsWith("daily_")) {
                    pageName = pageName.replace("%", "P");

                    if (!TextUtils.isEmpty(value)) {
                        String eventWithValue = eventName + ", " + value;
                    }

                    logEventWithParams(context, pageName, eventName, value, longValue);
                } else {
                    FirebaseEventLogger.logSelectContent(context, pageName,
                            value != null && value.length() != 0 ? eventName + "-" + value : eventName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Count of live foreground holders, clamped at zero so extra decrements cannot push it
     * negative.
     */
    private static int foregroundCount;
    /**
     * Count of live background holders, clamped at zero like the foreground count.
     */
    private static int backgroundCount;

    public static void updateForegroundCounts(boolean foreground, boolean increase) {
        if (increase) {
            if (foreground) {
                foregroundCount++;
            } else {
                backgroundCount++;
            }
        } else {
            if (foreground) {
                foregroundCount--;
            } else {
                backgroundCount--;
            }
        }

        if (foregroundCount < 0) {
            foregroundCount = 0;
        }
        if (backgroundCount < 0) {
            backgroundCount = 0;
        }

        // The stop moment is stamped only when both counts are zero; getInstance uses it to decide
        // on a session reset.
        if (foregroundCount == 0 && backgroundCount == 0) {
            stopTimeMillis = SystemClock.elapsedRealtime();
        }
    }

    private boolean isAnalyticsEnabled(Context context) {
        //获取广告配置异常的时候不发统计事件
        try {
            // Only whether this call throws matters; its return value is not used.
            AdSettings.getConfigJson(context);
        } catch (Exception e) {
            return false;
        }
        return !AbConfig.isNonPersonalized(context);
    }

    /**
     * 是否进行抽样
     */
    private boolean shouldSample(SampleRate sampleRate) {
        // The first lookup of a session fills a draw for every rate at once from one time-seeded
        // generator, so each rate then keeps its own fixed draw.
        Float sampleRateFloat = sampleRates.get(sampleRate);
        if (sampleRateFloat == null) {
            Random random = new Random(System.currentTimeMillis());
            for (SampleRate rateKey : SampleRate.values()) {
                sampleRateFloat = random.nextFloat();
                sampleRates.put(rateKey, sampleRateFloat);
            }
            sampleRateFloat = sampleRates.get(sampleRate);
        }

        // Because the draw is fixed per session, a session sends either all events of a rate or
        // none. Example: a draw of 0.995 passes SAMPLE_1 (> 0.99) but not SAMPLE_P1 (> 0.999), and
        // SAMPLE_DEFAULT always passes.
        switch (sampleRate) {
            case SAMPLE_P1:
                return sampleRateFloat > 0.999f;
            case SAMPLE_1:
                return sampleRateFloat > 0.99f;
            case SAMPLE_5:
                return sampleRateFloat > 0.95f;
            case SAMPLE_10:
                return sampleRateFloat > 0.90f;
            default:
                return true;
        }
    }


    enum SampleRate {
        SAMPLE_10,
        SAMPLE_5,
        SAMPLE_1,
        SAMPLE_P1,
        //默认全上报
        SAMPLE_DEFAULT,
    }

    /**
     * Reports the tag and exception message, joined by ':', under a fixed category label, with no
     * sampling.
     */
    public static void logException(Context context, String tag, Throwable e, boolean appendCount) {
        Analytics instance = getInstance();
        if (instance != null) {
            if (!instance.isAnalyticsEnabled(context)) {
                return;
            }
            try {
                FirebaseEventLogger.logSelectContent(context, "Exception统计", tag+":"+e.getMessage());
            } catch (Exception innerE) {
                innerE.printStackTrace();
            } catch (Error innerE) {
                innerE.printStackTrace();
            }
        }

    }

    private static void logPage(Context context, String pageName, SampleRate sampleRate) {
        Analytics instance = getInstance();
        if (instance != null) {
            if (!instance.isAnalyticsEnabled(context)) {
                return;
            }
            try {
                boolean sampled = instance.shouldSample(sampleRate);
                if (sampled) {
                    FirebaseEventLogger.logSelectContent(context, "页面统计", pageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a named event with parallel key and value arrays. Unlike the other entry points it
     * neither checks enablement nor samples. A null long value is sent as 0.
     */
    public static void logEventWithParams(Context context, String eventName, String eventType, String eventParam, Long longParam){

        if(longParam ==null){
            longParam = Long.valueOf(0);
        }
        FirebaseEventLogger.logEvent2(context, eventName, new String[]{
                "content_type",
                "item_id",
                "value",}, new Object[]{
                eventType,
                eventParam,
                longParam,
        });
    }


}
