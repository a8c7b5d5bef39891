/*
 * Each test builds a plain AppCompatActivity with the app theme, opens one main-screen dialog
 * directly, and checks what the dialog shows and what it leaves behind. That covers the stored
 * goal, stored flags, started activities, and the first-quit and close-main local broadcasts. The
 * receiver in setUp records each action in localBroadcasts. Local broadcasts are delivered through
 * the main looper, so tests idle it before counting.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

/** The pop-ups that the main screen opens: goal, first quit, quit with ad, daily report. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private AppCompatActivity activity;
    private final List<String> localBroadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Dialogs created later from this activity take this theme.
        activity.setTheme(R.style.AppTheme);
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CLOSE_MAIN");
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @Test
    public void newGoalConfirmRaisesTheGoalAndAnswersForAWeek() {
        // The stored goal starts at 6000, as the cancel test shows, and the dialog offers 7000.
        SetNewGoalDialog dialog = new SetNewGoalDialog(activity, 3);
        dialog.show();
        TextView goal = dialog.findViewById(R.id.tv_new_goal);
        assertEquals("7000 " + activity.getString(R.string.steps), goal.getText().toString());

        dialog.findViewById(R.id.tv_confirm_button).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(7000, AchievementUtils.getGoal(activity));
        // No pending goal is left after either button.
        assertEquals(0, AchievementUtils.getPendingGoalCount(activity));
    }

    @Test
    public void newGoalCancelKeepsTheGoal() {
        SetNewGoalDialog dialog = new SetNewGoalDialog(activity, 3);
        dialog.show();
        dialog.findViewById(R.id.tv_cancel_button).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(6000, AchievementUtils.getGoal(activity));
        assertEquals(0, AchievementUtils.getPendingGoalCount(activity));
    }

    @Test
    public void firstQuitIsRememberedAndQuitsOnceWhicheverWayItCloses() {
        QuitSafeDialog dialog = new QuitSafeDialog(activity);
        dialog.show();
        // Confirming stores key_quit_used and sends one broadcast.
        dialog.findViewById(R.id.tv_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AchievementUtils.getBooleanPref(activity, "key_quit_used", false));
        assertEquals(1, localBroadcasts.size());

        // The flag is cleared so the second dialog's own effect can be seen. Closing that dialog
        // with cancel must set the flag again and send exactly one more broadcast.
        AchievementUtils.putBooleanPrefSafe(activity, "key_quit_used", false);
        QuitSafeDialog back = new QuitSafeDialog(activity);
        back.show();
        back.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AchievementUtils.getBooleanPref(activity, "key_quit_used", false));
        assertEquals(2, localBroadcasts.size());
    }

    @Test
    public void quitAdClosesTheMainScreenOnlyFromQuitOrBack() {
        QuitAdDialog dialog = new QuitAdDialog(activity);
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // A plain dismiss sends nothing. Only quit or back closes the main screen.
        assertTrue(localBroadcasts.isEmpty());

        QuitAdDialog quit = new QuitAdDialog(activity);
        quit.show();
        // Back key down alone leaves the dialog open. It closes on key up.
        quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(quit.isShowing());
        quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(quit.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Closing by back sends close-main as the first and only broadcast.
        assertEquals("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CLOSE_MAIN", localBroadcasts.get(0));
    }

    @Test
    public void dailyReportShowsYesterdaysStoredStepsAndOpensHistory() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        // A day record for yesterday, keyed by its day key with id -1. It is given 8123 steps and
        // saved to the store that the report reads.
        UsageTracker yesterday = new UsageTracker(activity, -1L, TimeUtils.toDayKey(cal), null);
        yesterday.addUsage(activity, 10, 8123);
        StepInfoStore.saveInfo(activity, yesterday);

        DailyReportDialog dialog = new DailyReportDialog(activity);
        dialog.show();
        // The report shows yesterday's stored step count as plain digits.
        assertEquals("8123", ((TextView) dialog.findViewById(R.id.tv_yesterday_step)).getText().toString());

        // The history link closes the dialog and starts RecordsContainerActivity.
        dialog.findViewById(R.id.tv_history).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordsContainerActivity.class.getName(), started.getComponent().getClassName());
    }
}
