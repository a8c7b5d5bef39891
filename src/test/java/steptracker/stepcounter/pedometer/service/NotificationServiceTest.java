/*
 * Drives NotificationService with intents and broadcasts, then reads what it posts through the
 * shadow NotificationManager, one notification id per kind. The kinds are the goal notification,
 * the near-goal message, the counter notification, the next-day alarm, the water reminder and the
 * daily report. Each test starts a service with bundle_key_* extras or an action string and runs
 * onStartCommand. It then inflates the posted RemoteViews and compares their text with app
 * resources. setUp registers PedometerProvider under its authority so calls that go through that
 * authority resolve in the test, and TestCaches wraps every test.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.setupContentProvider(steptracker.stepcounter.pedometer.provider.PedometerProvider.class,
                "com.jiu.bjjbstep.PROVIDER");
    }

    /**
     * RemoteViews hold only a description of views; applying them inflates a real tree under a
     * throwaway FrameLayout parent, from which the view with the given id is read as a TextView.
     */
    private String text(android.widget.RemoteViews views, int id) {
        View root = views.apply(app, new FrameLayout(app));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reachingTheGoalPostsTheGoalNotificationOnce() {
        // Held to the end: the service's status receiver keeps it only weakly.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // The status broadcast carries 6500 steps and 250 kcal; the assertions show that this
        // count reaches the goal, so id 2 is posted on step_record_channel with the goal-reached
        // text and the count is copied into AchievementUtils.todaySteps.
        Intent status = new Intent("com.jiu.bjjbstep.BROADCAST_STATUS").putExtra("bundle_key_steps", 6500)
                .putExtra("bundle_key_calorie", 250.0);
        app.sendBroadcast(status);
        shadowOf(Looper.getMainLooper()).idle();
        Notification goal = shadowOf(manager).getNotification(2);
        assertNotNull(goal);
        assertEquals("step_record_channel", goal.getChannelId());
        assertEquals(app.getString(R.string.notification_goal_reached),
                goal.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(6500, AchievementUtils.todaySteps);

        // After cancelling id 2, a second broadcast with a higher count (6600) must not post the
        // goal notification again, so a later crossing is announced only once.
        manager.cancel(2);
        app.sendBroadcast(status.putExtra("bundle_key_steps", 6600));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(2));
        service.destroy();
    }

    @Test
    public void nearTheGoalTellsTheStepsLeft() {
        // With 5500 steps the near-goal notification (id 22) must show the plural for 500 steps
        // left, passing 500 both as the quantity and as the formatted argument.
        Intent intent = new Intent(app, NotificationService.class).putExtra("bundle_key_steps", 5500)
                .putExtra("bundle_key_calorie", 220.0);
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        Notification near = shadowOf(manager).getNotification(22);
        assertEquals(app.getResources().getQuantityString(R.plurals.p_steps_to_reach_goal, 500, "500"),
                text(near.contentView, R.id.tv_content));
    }

    @Test
    public void counterOffShowsTodaysStepsInTheCounterNotification() {
        // bundle_key_counter_is_quit set to true makes the service post the counter notification
        // (id 1) on step_counter_channel, showing the raw count 1200.
        Intent intent = new Intent(app, NotificationService.class).putExtra("bundle_key_steps", 1200)
                .putExtra("bundle_key_calorie", 48.0).putExtra("bundle_key_counter_is_quit", true);
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        Notification counter = shadowOf(manager).getNotification(1);
        assertEquals("step_counter_channel", counter.getChannelId());
        assertEquals("1200", text(counter.contentView, R.id.tv_steps));
    }

    @Test
    public void nextDayAlarmIsPostedOnTheChannelItCreates() {
        // Clearing the cached channel makes the service create it again; the last assert checks
        // that the channel the alarm was posted on really exists in the manager, not only that a
        // notification was sent.
        WorkoutUtils.stepAlarmChannel = null;
        Intent intent = new Intent(app, NotificationService.class).setAction("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_ALARM")
                .putExtra("key_alarm_test", true);
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        Notification alarm = shadowOf(manager).getNotification(6);
        assertEquals(app.getString(R.string.notification_1), alarm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel(alarm.getChannelId()));
    }

    @Test
    public void waterReminderOffersDrinkAndSnooze() {
        // Turns the water reminder on and stores its time preference before the snooze action
        // runs; notification 8 then has the message in its collapsed view and the drink and snooze
        // labels in its big view.
        AchievementUtils.putBooleanPrefSafe(app, "key_reminder_water_switch", true);
        AchievementUtils.putLongPrefSafe(app, "key_reminder_water_time", 2359L);
        Intent intent = new Intent(app, NotificationService.class).setAction("com.jiu.bjjbstep.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        Notification water = shadowOf(manager).getNotification(8);
        assertEquals(app.getString(R.string.water_reminder_msg), text(water.contentView, R.id.tv_content));
        assertEquals(app.getString(R.string.drink), text(water.bigContentView, R.id.tv_action_drink));
        assertEquals(app.getString(R.string.snooze), text(water.bigContentView, R.id.tv_action_snooze));
    }

    @Test
    public void dailyReminderShowsYesterdaysStoredSteps() {
        // Builds yesterday's day key from the calendar, records 4321 for it through addUsage and
        // saves it; the report (id 7) must end with a space followed by that value formatted by
        // formatCalories.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        UsageTracker day = new UsageTracker(app, -1L, TimeUtils.toDayKey(cal), null);
        day.addUsage(app, 10, 4321);
        StepInfoStore.saveInfo(app, day);
        Intent intent = new Intent(app, NotificationService.class).setAction("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_REMINDER");
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        Notification report = shadowOf(manager).getNotification(7);
        assertTrue(text(report.contentView, R.id.report_noti_content_tv).endsWith(" " + AchievementUtils.formatCalories(app, 4321)));
    }
}
