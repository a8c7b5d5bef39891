/*
 * Wraps a SharedPreferences so that every read and listener call passes straight through to it.
 * edit returns an Editor whose puts, removes and clears go to the wrapped editor. Only commit and
 * apply add work: when stamping is on, they write the current wall-clock time under KEY_MODIFIED
 * just before saving.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences over another store. With stamping on, each committed edit also records its
 * time under {@link #KEY_MODIFIED}.
 */
public class TimestampedPreferences implements SharedPreferences {
    public static final String KEY_MODIFIED = "prefs_modified_time";
    private final SharedPreferences prefs;
    private final boolean stamp;

    public TimestampedPreferences(SharedPreferences prefs) {
        // Stamping is on by default; passing false gives a plain pass-through.
        this(prefs, true);
    }

    public TimestampedPreferences(SharedPreferences prefs, boolean stamp) {
        this.prefs = prefs;
        this.stamp = stamp;
    }

    @Override public Map<String, ?> getAll() { return prefs.getAll(); }
    @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return prefs.contains(key); }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs.registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs.unregisterOnSharedPreferenceChangeListener(l); }

    @Override
    public Editor edit() {
        final Editor editor = prefs.edit();
        return new Editor() {
            // Each put returns the wrapper, not the inner editor, so chained calls still end in
            // this commit or apply and get stamped.
            @Override public Editor putString(String key, String value) { editor.putString(key, value); return this; }
            @Override public Editor putStringSet(String key, Set<String> values) { editor.putStringSet(key, values); return this; }
            @Override public Editor putInt(String key, int value) { editor.putInt(key, value); return this; }
            @Override public Editor putLong(String key, long value) { editor.putLong(key, value); return this; }
            @Override public Editor putFloat(String key, float value) { editor.putFloat(key, value); return this; }
            @Override public Editor putBoolean(String key, boolean value) { editor.putBoolean(key, value); return this; }
            @Override public Editor remove(String key) { editor.remove(key); return this; }
            @Override public Editor clear() { editor.clear(); return this; }

            @Override
            public boolean commit() {
                // The stamp is written at save time, so even an edit with no other change updates
                // KEY_MODIFIED. SharedPreferences runs clear before the puts, so clear() does not
                // remove the stamp. Listeners registered on the store also see the KEY_MODIFIED
                // change.
                if (stamp) editor.putLong(KEY_MODIFIED, System.currentTimeMillis());
                return editor.commit();
            }

            @Override
            public void apply() {
                // Uses the same stamp as commit. apply saves in the background, so the new time is
                // readable at once but reaches disk later.
                if (stamp) editor.putLong(KEY_MODIFIED, System.currentTimeMillis());
                editor.apply();
            }
        };
    }
}
