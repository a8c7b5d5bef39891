/*
 * Exercises the rating dialog opened by RatingHelper.requestRating. Each test taps views by id and
 * checks where the flow ends. A receiver for the rate-closed local broadcast is registered before
 * the dialog opens, so every close lands in closed. Five stars lead to the store page. Fewer stars
 * lead to feedback questions and start no activity.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jiu.bjjbstep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions of the rate-closed broadcasts received, in arrival order.
     */
    private final List<String> closed = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed.add(intent.getAction());
            }
        }, new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is opened in setUp, so each test starts with it showing.
        RatingHelper.requestRating(activity);
    }

    /**
     * Looks up the latest dialog on every call, so a tap reaches whichever dialog is showing at
     * that moment.
     */
    private void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void fiveStarsLeadToTheStorePage() {
        tap(R.id.rate_star_5);
        tap(R.id.btn_rate);
        // The five-star path needs btn_rate tapped twice before the store page opens.
        tap(R.id.btn_rate);
        // Local broadcasts are delivered through the main looper, so it is idled before closed is
        // counted.
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertTrue(store.getDataString().contains("id=" + app.getPackageName()));
        // Both endings leave the open-times count at 8 and send exactly one close broadcast.
        assertEquals(8, AchievementUtils.getOpenTimes(app));
        assertEquals(1, closed.size());
    }

    @Test
    public void fewerStarsLeadToTheFeedbackQuestions() {
        tap(R.id.rate_star_2);
        tap(R.id.btn_rate);
        tap(R.id.feedback_option_1);
        tap(R.id.btn_submit);
        ShadowLooper.idleMainLooper();

        // A null intent means no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(8, AchievementUtils.getOpenTimes(app));
        assertEquals(1, closed.size());
    }
}
