// Stand-in for the maker's ad-mediation library: its local settings store. Values live in the
// SharedPreferences file "ad_settings"; the remote config is the JSON text stored there under
// "config_json", and nothing is fetched from a server.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONObject;

public class AdSettings {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    public static String getConfigJson(Context context) {
        return getPrefs(context).getString("config_json", "");
    }

    public static void setConfigJson(Context context, String json) {
        getPrefs(context).edit().putString("config_json", json).apply();
    }

    public static boolean hasCommonConfig(Context context) {
        return getPrefs(context).contains("common_config");
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getConfigString(Context context, String key, String fallback) {
        JSONObject config = parse(getConfigJson(context));
        return config.has(key) ? config.optString(key, fallback) : fallback;
    }

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        return parse(getConfigJson(context)).optBoolean(key, fallback);
    }

    public static String getString(Context context, String key, String fallback) {
        return getPrefs(context).getString(key, fallback);
    }

    public static String getSelfadCode(Context context) {
        return getPrefs(context).getString("selfad_code", "");
    }

    public static void setSelfadCode(Context context, String code) {
        getPrefs(context).edit().putString("selfad_code", code).apply();
    }

    public static ConsentStatus getConsentStatus(Context context) {
        int status = getPrefs(context).getInt("consent_status", ConsentStatus.UNKNOWN.ordinal());
        return ConsentStatus.values()[status];
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        getPrefs(context).edit().putInt("consent_status", status.ordinal()).apply();
    }

    /** The ad region of the given config JSON: 0 default, 1 and 2 regional ad units. */
    public static int getAdRegion(Context context, String commonConfig) {
        return parse(commonConfig).optInt("region", 0);
    }

    public static int getRegion(Context context) {
        return getAdRegion(context, getConfigJson(context));
    }

    public static boolean shouldUseAdx(Context context, String commonConfig) {
        return parse(commonConfig).optBoolean("use_adx", false);
    }

    public static String getNoClickArea(Context context, String slotKey) {
        return getConfigString(context, slotKey + "_no_click_area", "");
    }

    /** The JSON list of provider names for a banner slot; empty keeps the built-in order. */
    public static String getDefaultBannerName(Context context, String slotKey) {
        return getConfigString(context, slotKey, "");
    }

    public static String getDefaultQuitName(Context context, String slotKey) {
        return getConfigString(context, slotKey, "");
    }

    public static String getDefaultFullMainName(Context context, String slotKey) {
        return getConfigString(context, slotKey, "");
    }
}
