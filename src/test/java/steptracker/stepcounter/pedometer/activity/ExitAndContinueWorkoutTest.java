/*
 * Robolectric tests cover the two screens that end a walk early: the quit path of the exit screen
 * and the save path of the continue screen. Each test builds the activity, clicks one button and
 * checks the result it sets or the intents it starts. Where the screen needs them, a saved workout
 * and a cached session are prepared first.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import unnamed.Workout2;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ExitAndContinueWorkoutTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /**
     * This fixed timestamp is shared by the saved workout, the cached session and the asserted
     * share extra, so all three keys match.
     */
    private static final long DATE = 1765800000000L;

    @Test
    public void finishingConfirmsWithTheFinishTextsAndReturnsQuit() {
        Application app = RuntimeEnvironment.getApplication();
        // key_type 1 selects the finish texts checked below.
        Intent intent = new Intent(app, ExitWorkoutActivity.class).putExtra("key_type", 1);
        ExitWorkoutActivity activity = Robolectric.buildActivity(ExitWorkoutActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.finish_training_title),
                ((TextView) activity.findViewById(R.id.tv_quit_title)).getText().toString());

        // Quitting finishes the activity with result code 100 and a true workout_quit_workout
        // extra for the caller.
        activity.findViewById(R.id.tv_quit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("workout_quit_workout", false));
    }

    @Test
    public void aWalkCutShortBySavingOpensItsShareScreenAndClearsTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        WorkoutDbHelper.saveWorkout(app, 2, 3, 1, DATE, Workout2.create(0f, 0, 0f,
                new float[]{1000f, 500f, 0f, 0f}, new float[]{600f, 300f, 0f, 0f},
                new float[]{40f, 20f, 0f, 0f}, "", 0, false, 2000, null));
        // The cached session starts with DATE, which points the continue screen at the workout
        // saved just above.
        CacheUtils.cacheSession(app, new long[]{DATE, 0, 0, 0}, new StringBuilder());

        Activity activity = Robolectric.buildActivity(ContinueWorkoutActivity.class).setup().get();
        activity.findViewById(R.id.tv_cancel).performClick();

        Intent share = shadowOf(app).getNextStartedActivity();
        // Other activities may be started first, so the loop drops intents until it reaches
        // ShareActivity; if none is found, share ends as null and the next assertion fails.
        while (share != null && !ShareActivity.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(2, share.getIntExtra("key_level", 0));
        assertEquals(3, share.getIntExtra("key_week", 0));
        assertEquals(1, share.getIntExtra("key_day", 0));
        assertEquals(DATE, share.getLongExtra("key_date", 0L));
        // Saving the walk also clears the cached session.
        assertNull(CacheUtils.getCachedSession(app));
    }
}
