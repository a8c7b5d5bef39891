/*
 * Robolectric tests cover a stretch class started with stretch index 0. The first test advances
 * simulated time until the activity finishes and checks the done page it starts. The second test
 * opens the video page, shows that the class stays paused however long it is stopped, and resumes
 * it through the result of the video page. nextStarted finds an intent of a given class among the
 * started activities.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class StretchActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /**
     * nextStarted consumes started intents in order, discarding those of other classes, and
     * returns null once the queue is empty, so a later call cannot see the skipped ones.
     */
    private Intent nextStarted(Application app, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aStretchClassRunsThroughItsExercisesToTheDonePageWithItsCount() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, StretchActivity.class).putExtra("stretch", 0);
        ActivityController<StretchActivity> controller = Robolectric.buildActivity(StretchActivity.class, start).setup();
        StretchActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertTrue(title.getText().length() > 0);

        // Each step runs one second of simulated time, capped at 900 steps, so a class that never
        // ends fails instead of looping forever.
        for (int i = 0; i < 900 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(activity.isFinishing());

        Intent done = nextStarted(app, ContainerActivity.class);
        assertNotNull(done);
        // The done page has key_type 11, with key_extra holding the elapsed seconds at index 0 and
        // the kcal at index 1.
        assertEquals(11, done.getIntExtra("key_type", -1));
        float[] info = done.getFloatArrayExtra("key_extra");
        assertTrue("seconds " + info[0], info[0] > 60);
        assertTrue("kcal " + info[1], info[1] > 0);

        ContainerActivity donePage = Robolectric.buildActivity(ContainerActivity.class, done).setup().get();
        TextView desc = donePage.findViewById(R.id.tv_desc);
        // After a single finished class, the count text shows 1.
        assertEquals(app.getString(R.string.finish_exercise_times, "1"), desc.getText().toString());
    }

    @Test
    public void theVideoPagePausesTheClassAndItsContinueResumesIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, StretchActivity.class).putExtra("stretch", 0);
        ActivityController<StretchActivity> controller = Robolectric.buildActivity(StretchActivity.class, start).setup();
        StretchActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_video).performClick();
        // The video page is started for result with request code 101, which receiveResult must
        // repeat below.
        org.robolectric.shadows.ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, video.requestCode);
        controller.pause().stop();
        // Even 900 simulated seconds while stopped must neither finish the class nor leave the
        // pause page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        assertTrue(!activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                instanceof unnamed.StretchPauseFragment);

        // A true key_resume_workout result, delivered before the restart, takes the class back to
        // the warm-up fragment.
        shadowOf(activity).receiveResult(video.intent, 101, new Intent().putExtra("key_resume_workout", true));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                instanceof unnamed.WarmUpFragment);
    }
}
