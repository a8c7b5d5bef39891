/*
 * Wraps one private SharedPreferences file in static accessors. Each accessor is synchronized on
 * the class and reopens the file by name. The setters ending in 2 write asynchronously with apply.
 * putStringSync uses commit, which blocks until the write is persisted, and its success result is
 * discarded.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsHelper {

    private static synchronized SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SevenMins-TTS", Context.MODE_PRIVATE);
    }

    public synchronized static String getString2(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public synchronized static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public synchronized static void putString2(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public synchronized static void putBoolean2(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public synchronized static void putStringSync(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
