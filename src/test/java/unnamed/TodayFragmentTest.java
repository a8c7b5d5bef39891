/*
 * Drives the Today page of the main screen in three ways. A status broadcast sets the step,
 * calorie and walking-time texts. The start button switches between pause and resume and flips
 * AchievementUtils.shouldAlive. The wave view opens the instructions and the distance cell opens
 * the report detail. setUp clears the profile-pending flag, builds MainActivity, idles two
 * simulated seconds and then takes the fl_content view. tearDown waits through
 * MainActivityTest.settle.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.MainActivityTest;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

/** The Today page on the main screen: live numbers, start and pause, and its links. */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Application app;
    private View today;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is cleared before the activity is built, so the main screen starts with it
        // already off.
        AchievementUtils.setProfilePending(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two simulated seconds let the work posted at startup finish before the page's views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        today = main.findViewById(R.id.fl_content);
    }

    @After
    public void tearDown() throws InterruptedException {
        MainActivityTest.settle();
    }

    private String text(int id) {
        return ((TextView) today.findViewById(id)).getText().toString();
    }

    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        // Goes through the started intents in order and drops those for other classes. It gives
        // null once they run out, so each call moves past the intents it skipped.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void statusBroadcastCountsUpToTheNewNumbers() {
        Intent status = new Intent("com.jiu.bjjbstep.BROADCAST_STATUS");
        status.putExtra("bundle_key_steps", 5000);
        status.putExtra("bundle_key_seconds", 3600);
        status.putExtra("bundle_key_calorie", 200.54);
        app.sendBroadcast(status);
        // 1.5 simulated seconds let the count-up reach the final numbers before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals("5000", text(R.id.step_count));
        // 200.54 is shown with one decimal, as 200.5.
        assertEquals("200.5", text(R.id.data_calorie));
        // 3600 seconds is expected to show as the formatted text for 60, that is 3600 / 60.
        assertEquals(TimeUtils.formatDurationWithUnits(app, 60, false), text(R.id.data_walking_time));
    }

    @Test
    public void startButtonPausesAndResumesCounting() {
        ActivityManager.RunningServiceInfo counter = new ActivityManager.RunningServiceInfo();
        counter.service = new ComponentName(app, CounterService.class);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // ActivityManager now lists the counter service as running, so the page starts with the
        // Pause label.
        am.setServices(Collections.singletonList(counter));
        assertEquals(app.getString(R.string.pause), text(R.id.tv_start));

        today.findViewById(R.id.btn_start).performClick();
        assertEquals(app.getString(R.string.resume), text(R.id.tv_start));
        assertEquals(View.VISIBLE, today.findViewById(R.id.pause_text).getVisibility());
        // Pausing must turn shouldAlive off as well as change the label.
        assertFalse(AchievementUtils.shouldAlive(app));
        // The stopping counter's last status keeps the screen paused.
        Robolectric.buildService(CounterService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.resume), text(R.id.tv_start));
        assertEquals(View.VISIBLE, today.findViewById(R.id.pause_text).getVisibility());

        // The service list is emptied so the counter reads as stopped before the tap resumes it.
        am.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        today.findViewById(R.id.btn_start).performClick();
        assertEquals(app.getString(R.string.pause), text(R.id.tv_start));
        assertTrue(AchievementUtils.shouldAlive(app));
    }

    @Test
    public void waveOpensTheInstructionsAndCellsTheReport() {
        today.findViewById(R.id.waveLoadingView).performClick();
        assertNotNull(nextStarted(InstructionsActivity.class));
        today.findViewById(R.id.distance_layout).performClick();
        assertNotNull(nextStarted(ReportDetailActivity.class));
    }
}
