/*
 * A Robolectric test covers the walk screen opened from a workout day. It creates WorkOutService
 * itself and registers the service's binder with the shadow application, so the activity's
 * bindService connects to that instance. The test then checks the countdown cover, the walk and
 * music fragments, the session shared with the service, and that pressing back opens the exit
 * screen.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import steptracker.stepcounter.pedometer.service.WorkOutService;
import unnamed.CountdownFragment;
import unnamed.MusicFragment;
import unnamed.WorkoutFragment;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dayStartRunsTheCountdownThenTheWalkScreenWithTheBoundService() {
        ServiceController<WorkOutService> sc = Robolectric.buildService(WorkOutService.class).create();
        WorkOutService service = sc.get();
        // The registration makes bindService hand over this service's binder, which is what lets
        // the assertions compare sessions.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WorkOutService.class), service.onBind(null));

        // startAtPosition records a started intent on the application, and the activity is built
        // from that intent.
        WorkoutActivity.startAtPosition(app, 0, false, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<WorkoutActivity> ac = Robolectric.buildActivity(WorkoutActivity.class, intent).setup();
        WorkoutActivity activity = ac.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the screen also starts the service explicitly, not only binds it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WorkOutService.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_cover)
                instanceof CountdownFragment);

        // Five simulated seconds run the countdown through, and the walk replaces the cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The activity and the service hold the very same session object.
        assertSame(activity.currentSession, service.getWorkout());
        // Only the low 12 bits of the mode may be set for this start.
        assertEquals(0, activity.currentSession.getMode() & ~0xFFF);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                instanceof WorkoutFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_music_area)
                instanceof MusicFragment);

        // Back during the walk asks to quit on the exit screen.
        activity.onBackPressed();
        Intent exit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(exit);
        assertEquals(ExitWorkoutActivity.class.getName(), exit.getComponent().getClassName());
        // Activity and service are torn down so the bound connection ends within the test.
        ac.pause().stop().destroy();
        sc.destroy();
    }
}
