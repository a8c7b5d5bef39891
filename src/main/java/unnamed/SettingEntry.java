/*
 * Holds one keyed, typed, time-stamped setting value and converts it to and from JSON, storing the
 * type as its ValueType ordinal. It also merges in another entry with the same key and type. Keys
 * found in AchievementUtils.stretchCountKeys keep the larger numeric value and the later stamp.
 * Any other key takes the other entry's value and stamp only when that stamp is newer.
 */
package unnamed;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class SettingEntry {
    /**
     * The JSON type field stores these ordinals, so reordering the constants changes how stored
     * entries are read.
     */
    public enum ValueType {
        EMPTY_T,
        LONG_T,
        INT_T,
        STR_T,
        BOOL_T,
        FLOAT_T,
    }
    public String key;
    public ValueType type;
    public Object value;
    public long stamp; //modify time

    public SettingEntry(String k, ValueType t, Object v, long s) {
        key = k;
        type = t;
        value = v;
        stamp = s;
    }

    private static ValueType[] allType = null;

    public static ValueType typeOf(int value) {
        if (allType == null) {
            allType = ValueType.values();
        }
        // Out-of-range numbers such as -1 or 6 map to EMPTY_T.
        if (value < 0 || value >= allType.length) {
            return ValueType.EMPTY_T;
        }
        return allType[value];
    }

    public static SettingEntry fromJson(JSONObject obj) {
        try {
            String key = obj.getString("key");
            long stamp = obj.getLong("stamp");
            ValueType type = typeOf(obj.getInt("type"));

            // Stays null for EMPTY_T, so such entries yield null, just as entries with a missing
            // field do.
            Object val = null;
            switch (type) {
                case BOOL_T:
                    val = obj.getBoolean("value");
                    break;
                case LONG_T:
                    val = obj.getLong("value");
                    break;
                case INT_T:
                    val = obj.getInt("value");
                    break;
                case FLOAT_T:
                    // JSON numbers are read as double and narrowed to float.
                    val = (float) obj.getDouble("value");
                    break;
                case STR_T:
                    val = obj.getString("value");
                    break;
            }
            if (val != null) {
                return new SettingEntry(key, type, val, stamp);
            }
        } catch (JSONException e) { //NOPMD
            e.printStackTrace();
        }
        return null;
    }

    private boolean isSpecialKey(String key) {
        // binarySearch needs stretchCountKeys sorted in natural String order; a non-negative
        // result means the key is present.
        return Arrays.binarySearch(AchievementUtils.stretchCountKeys, key) >= 0;
    }

    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("key", key);
            obj.put("stamp", stamp);
            obj.put("type", type.ordinal());
            obj.put("value", value);
            return obj;
        } catch (JSONException e) { //NOPMD
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only for matching entries that are special or whose counterpart has a newer
     * stamp. A special INT_T entry holding 5 at stamp 10, merged with 3 at stamp 20, keeps 5,
     * takes stamp 20 and still returns true.
     */
    public boolean merge(SettingEntry oth) {
        if (isSameKey(oth)) {
            boolean merged = false; //默认不合并
            if (isSpecialKey(key)) {
                // Special keys only take the other value when it is larger
                boolean inc = false;
                if (value instanceof Number && oth.value instanceof Number) {
                    try {
                        // A value whose wrapper class differs from type, such as an Integer under
                        // LONG_T, throws ClassCastException, which the catch swallows with inc
                        // left false.
                        switch (type) {
                            case INT_T:
                                inc = (Integer) oth.value > (Integer) value;
                                break;
                            case LONG_T:
                                inc = (Long) oth.value > (Long) value;
                                break;
                            case FLOAT_T:
                                inc = (Float) oth.value > (Float) value;
                                break;
                            default:
                                inc = false;
                        }
                    } catch (Throwable t) { //NOPMD

                    }
                }
                if (inc) {
                    value = oth.value;
                }
                stamp = Math.max(stamp, oth.stamp);
                merged = true;
            } else {
                // Equal stamps keep the current value and report false.
                if (stamp < oth.stamp) {
                    value = oth.value;
                    stamp = oth.stamp;
                    merged = true;
                }
            }
            if (merged) {
                return true;
            }
        }
        return false;
    }

    public boolean isSameKey(SettingEntry oth) {
        // EMPTY_T entries never match, so they never merge.
        return key.equals(oth.key) && type == oth.type && type != ValueType.EMPTY_T;
    }
}
