/*
 * Drives the day table through the content resolver alone. One day row, keyed by date and holding
 * an hourly JSON info string, is inserted, updated, read back and deleted. Each step checks the
 * count or the content the provider returns. The provider is registered under its authority first,
 * because under Robolectric the resolver can reach it no other way.
 */
package steptracker.stepcounter.pedometer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class PedometerProviderTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void daysAreSavedReadUpdatedAndDeletedThroughTheContentUri() {
        Robolectric.setupContentProvider(PedometerProvider.class, "com.jiu.bjjbstep.PROVIDER");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        ContentValues day = new ContentValues();
        day.put("date", 20261215);
        day.put("info", "[{\"hour\":9,\"steps\":120}]");
        Uri row = resolver.insert(PedometerProvider.CONTENT_URI, day);
        // The returned row URI is the table URI followed by a further path segment, so only that
        // prefix is checked.
        assertTrue(row.toString().startsWith(PedometerProvider.CONTENT_URI + "/"));

        ContentValues changed = new ContentValues();
        changed.put("info", "[{\"hour\":9,\"steps\":300}]");
        // Update and delete both select on the date column, and exactly one row must match each
        // time.
        assertEquals(1, resolver.update(PedometerProvider.CONTENT_URI, changed, "date=?", new String[]{"20261215"}));

        try (Cursor cursor = resolver.query(PedometerProvider.CONTENT_URI, new String[]{"info"}, "date=?", new String[]{"20261215"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("[{\"hour\":9,\"steps\":300}]", cursor.getString(0));
        }

        assertEquals(1, resolver.delete(PedometerProvider.CONTENT_URI, "date=?", new String[]{"20261215"}));
        // A query with no projection or selection returns every row, so an empty cursor shows that
        // the delete left no rows at all.
        try (Cursor cursor = resolver.query(PedometerProvider.CONTENT_URI, null, null, null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }
}
