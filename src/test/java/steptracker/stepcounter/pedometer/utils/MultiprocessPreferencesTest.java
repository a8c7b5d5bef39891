/*
 * Checks that the preferences content provider stores inserted values in the app's default shared
 * preferences and returns them as one-column cursors. Query paths take the form key/type under the
 * provider's authority.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class MultiprocessPreferencesTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void defaultPreferencesAreWrittenAndReadThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider must be registered with Robolectric under its authority before the resolver
        // can route content URIs to it.
        Robolectric.setupContentProvider(MultiprocessPreferences.class, MultiprocessPreferences.authority);
        ContentResolver resolver = app.getContentResolver();
        Uri base = Uri.parse("content://" + MultiprocessPreferences.authority);

        ContentValues values = new ContentValues();
        values.put("key_goal", 8000);
        // One insert carries two keys, and the later notification query finds a row, so every
        // value in the ContentValues is stored, not just the key named in the path.
        values.put("key_notification", false);
        resolver.insert(Uri.withAppendedPath(base, "key_goal/integer"), values);
        assertEquals(8000, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_goal", 0));

        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "key_goal/integer"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(8000, c.getInt(0));
        }
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "key_notification/boolean"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // A stored boolean false comes back in column 0 as the integer 0.
            assertEquals(0, c.getInt(0));
        }
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "key_weight/float"), null, null, null, null)) {
            // A key that was never written gives an empty cursor, not a row with a default value.
            assertFalse(c.moveToFirst());
        }
    }
}
