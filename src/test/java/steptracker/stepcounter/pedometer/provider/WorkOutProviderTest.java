/*
 * Checks that a workout saved through WorkoutDbHelper can be read through the workout content URI.
 * It also checks that a delete through that URI removes the workout from the helper's view, so
 * both paths share one store.
 */
package steptracker.stepcounter.pedometer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class WorkOutProviderTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void aWalkSavedByTheAppIsServedAndDeletedThroughTheWorkoutUri() {
        Application app = RuntimeEnvironment.getApplication();
        // The millisecond argument is the value that the later query and delete select on, passed
        // as a string.
        WorkoutDbHelper.saveWorkout(app, 1, 2, 3, 1765800000000L, null);
        ContentResolver resolver = app.getContentResolver();

        try (Cursor cursor = resolver.query(WorkOutProvider.CONTENT_URI, new String[]{"workout_week", "workout_day"},
                "date=?", new String[]{"1765800000000"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(2, cursor.getInt(0));
            assertEquals(3, cursor.getInt(1));
        }
        assertEquals(1, resolver.delete(WorkOutProvider.CONTENT_URI, "date=?", new String[]{"1765800000000"}));
        // Once the row is deleted, getWorkout must return null for the same millisecond key.
        assertEquals(null, WorkoutDbHelper.getWorkout(app, 1765800000000L));
    }
}
