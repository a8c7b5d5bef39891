/*
 * Chooses one tip text for a tip type. getTip maps the type index to a key in TIP_KEYS and loads
 * the per-language JSON from assets, cached until the language tag changes. It then picks one
 * entry from the array stored under that key. An entry is either a plain string or an object whose
 * "after", "first", "no_first" and "or_first" fields decide when its "tips" text may be used,
 * judged against the previous type and the set of types already shown. When DebugFlags.enabled is
 * set and the TTS manager is initialized, entries are cycled in order per type instead. All of
 * this state is static and shared by every caller.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.zj.lib.guidetips.ExercisesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.DebugFlags;
import unnamed.SeededRandom;
import unnamed.TtsManager;

public class TipsUtils {
    /**
     * Per tip type, the index of the entry to use next in cycling mode; it wraps to 0 after the
     * last entry.
     */
    private static Map<Integer, Integer> tipCounters = new HashMap<>();
    /**
     * Types returned at least once since the last clearShownTypes; the first, no_first and
     * or_first rules read it.
     */
    private static Set<Integer> shownTypes = new HashSet<>();
    public static final String[] TIP_KEYS = new String[]{"warm_up", "walk_slow", "walk_fast", "cool_down", "half_way", "almost_done", "finish", "train_pause", "train_resume", "lost_gps", "found_gps", "duration", "calorie", "distance", "pace", "next", "next_time", "ready", "walk_slow_tips", "walk_fast_tips", "cool_down_tips", "walk_middle", "meditation_start", "meditation_step_1", "meditation_step_2", "finish_first", "meditation_start_first", "next_time_seconds"};
    private static JSONObject cachedJson = null;
    private static String cachedLang = null;

    public static String getTip(Context context, int last, int now) {
        String lang = LanguageUtils.getCurrentLanguageTag(context);
        String result = "";
        try {
            JSONObject obj = cachedJson;
            String rawData;
            // Reloads when the language differs from the cached one or nothing is cached yet.
            if (!lang.equals(cachedLang) || cachedJson == null) {
                rawData = readAssetJson(context.getAssets(), "ex/" + lang);
                obj = new JSONObject(rawData);
                cachedLang = lang;
                cachedJson = obj;
            }
            // rawData now holds the tip key; an out-of-range now gives "", which has no array, so
            // the method returns "" below.
            rawData = getTipKey(now);
            // For every language but "en", these two keys are read from their "_1" variants.
            if (!lang.equals("en")) {
                if (rawData.equals("next_time")) {
                    rawData = "next_time_1";
                } else if (rawData.equals("next_time_seconds")) {
                    rawData = "next_time_1_seconds";
                }
            }
            JSONArray json = obj.optJSONArray(rawData);
            if (json == null || json.length() == 0) {
                Log.d("TipTest", "no array with key " + rawData + ", data: " + obj);
                return "";
            }
            String lastKey = getTipKey(last);
            int max = json.length();
            // A random start and a random direction try the candidates in a rotation, e.g. max 4,
            // start 2 and direction -1 try 2, 1, 0, 3.
            int i = SeededRandom.getInstance().nextBoundedInt(max);
            int direction = SeededRandom.getInstance().nextBoolean() ? 1 : -1;
            // Type 0 always starts at entry 0, though the direction stays random.
            if (now == 0) {
                i = 0;
            }
            // number of candidates left untried when a tip was chosen
            int remaining;
            if (!DebugFlags.enabled || !TtsManager.getInstance().initialized) {
                int j = max;
                while (true) {
                    // Set before the exit test, so a pass with no match leaves remaining at -1;
                    // the log then shows max+1 retries and an empty result.
                    remaining = j - 1;
                    if (j <= 0) {
                        break;
                    }
                    // A single add or subtract is enough to wrap, because i moves by only one step
                    // per pass.
                    if (i < 0) {
                        i += max;
                    } else if (i >= max) {
                        i -= max;
                    }
                    String aTip = json.getString(i);
                    JSONObject newObj;
                    Object tips = null;
                    if (!TextUtils.isEmpty(aTip)) {
                        tips = new JSONTokener(aTip).nextValue();
                    }
                    // A plain string, including an empty one, is taken at once with no conditions.
                    if (!(tips instanceof JSONObject)) {
                        result = aTip;
                        break;
                    }
                    newObj = (JSONObject) tips;
                    // An object entry is taken if its "after" equals the previous type's key.
                    // Otherwise, "first" and "or_first" accept it only while this type is unshown,
                    // and "no_first" only after the type has been shown. An object with no flag
                    // and no matching "after" is skipped.
                    if ((!TextUtils.isEmpty(lastKey) && newObj.optString("after", "").equals(lastKey))
                            || (newObj.optBoolean("first", false) ? !shownTypes.contains(Integer.valueOf(now))
                            : newObj.optBoolean("no_first", false) ? shownTypes.contains(Integer.valueOf(now))
                            : newObj.optBoolean("or_first", false) && !shownTypes.contains(Integer.valueOf(now)))) {
                        result = newObj.getString("tips");
                        break;
                    }
                    i += direction;
                    j = remaining;
                }
            } else {
                // cycle through the tips in order
                Integer counter = tipCounters.get(now);
                if (counter == null) {
                    counter = 0;
                }
                // With max 3, successive calls for one type use indices 0, 1, 2, 0 and so on.
                int index = counter;
                Integer next = counter + 1;
                tipCounters.put(now, next >= max ? Integer.valueOf(0) : next);
                String aTip = json.getString(index);
                Object newTips = new JSONTokener(aTip).nextValue();
                if (newTips instanceof JSONObject) {
                    result = ((JSONObject) newTips).getString("tips");
                } else {
                    result = aTip;
                }
                // With this value the logged retry count is 0 in cycling mode.
                remaining = max;
            }
            // Recorded after either branch, so the next call for this type treats it as already
            // shown.
            shownTypes.add(Integer.valueOf(now));
            Log.d("TipTest", "last " + last + " , now " + now + ", retry " + (max - remaining) + " , got " + result);
            return result;
        } catch (JSONException e) {
            Log.d("TipTest", "JSONException");
            e.printStackTrace();
            return result;
        }
    }

    /**
     * A negative or too-large index gives "", which also turns off the "after" rule when used for
     * the previous type.
     */
    public static String getTipKey(int index) {
        if (index < 0 || index >= TIP_KEYS.length) {
            return "";
        }
        return TIP_KEYS[index];
    }

    public static String readAssetJson(AssetManager assets, String name) {
        return ExercisesUtils.getAllJson(assets, name);
    }

    public static void clearShownTypes() {
        shownTypes.clear();
    }
}
