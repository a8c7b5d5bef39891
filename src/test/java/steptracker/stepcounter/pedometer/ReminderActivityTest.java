/*
 * Drives the reminder screen and the ReminderUtils scheduling calls under Robolectric, then checks
 * preferences, local broadcasts and the shadow alarm manager. scheduledTypes turns the scheduled
 * alarms into a list of reminder types, so the tests assert on which reminders are armed rather
 * than on alarm times.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The types of the reminder alarms now set, read from their broadcast intents. */
    private List<Integer> scheduledTypes() {
        List<Integer> types = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The shadow returns the Intent saved in each alarm's PendingIntent; alarms for other
            // actions are skipped, and a missing type extra reads as -1.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.jiu.bjjbstep.ACTION_BROADCAST_ALARM_JOB".equals(intent.getAction())) {
                types.add(intent.getIntExtra("type", -1));
            }
        }
        return types;
    }

    /**
     * The day mask starts with all seven bits set (127), so unticking bit 0 leaves 127 - 1 = 126.
     * The time is never edited and must still read 830. Saving must also switch the reminder on,
     * send the saved broadcast, arm type 16 and close the screen.
     */
    @Test
    public void untickedDayIsSavedAndTheReportAlarmIsArmed() {
        final List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REMINDER_SAVED"));

        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(app, ReminderActivity.class).putExtra("key_type", 0)).setup().get();

        // Repeat dialog: untick Sunday (bit 0), confirm.
        activity.findViewById(R.id.rl_day_list).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView days = dialog.getRecyclerView();
        // Laying the list out by hand and then idling creates its view holders; without that,
        // findViewHolderForAdapterPosition returns null and the click below throws.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 2000);
        ShadowLooper.idleMainLooper();
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        activity.findViewById(R.id.tv_save_button).performClick();
        // Idle so the local broadcast posted by the save reaches the receiver before the
        // assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(126L, AchievementUtils.getLongPref(app, "key_reminder_day", -1));
        assertEquals(830L, AchievementUtils.getLongPref(app, "key_reminder_time", -1));
        assertTrue(AchievementUtils.getBooleanPref(app, "key_reminder_switch", false));
        assertTrue(local.contains("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REMINDER_SAVED"));
        assertTrue(scheduledTypes().contains(16));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dailyReminderIsArmedOnlyForDaysInItsMask() {
        // 00:00 has always passed, so the next reminder falls tomorrow.
        int tomorrowBit = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) % 7;
        AchievementUtils.putLongPrefSafe(app, "key_reminder_time", 0L);

        // Calendar numbers Sunday 1 to Saturday 7 and the mask puts Sunday at bit 0, so today's
        // number mod 7 is tomorrow's bit: a Tuesday (3) gives Wednesday's bit 3, and a Saturday
        // (7) wraps to Sunday's bit 0.
        AchievementUtils.putLongPrefSafe(app, "key_reminder_day", 1L << tomorrowBit);
        ReminderUtils.scheduleDailyReminder(app, "key_reminder_switch", true, "key_reminder_day", 127L,
                "key_reminder_time", 830, 15);
        assertTrue(scheduledTypes().contains(15));

        // Cancel first so the alarm from the first call cannot satisfy the next check; the new
        // mask keeps every day except tomorrow.
        ReminderUtils.cancelReminder(app, 15);
        AchievementUtils.putLongPrefSafe(app, "key_reminder_day", 127L & ~(1L << tomorrowBit));
        ReminderUtils.scheduleDailyReminder(app, "key_reminder_switch", true, "key_reminder_day", 127L,
                "key_reminder_time", 830, 15);
        assertFalse(scheduledTypes().contains(15));
    }

    /**
     * Wraps minutes from midnight into one day and stores each end as hour*100+minute, with the
     * start in the upper 16 bits and the end in the lower 16. For example, -30 becomes 1410, that
     * is 23:30, stored as 2330. Inputs must be above -1440 for the wrap to hold.
     */
    private void setWaterWindow(int startMinute, int endMinute) {
        int start = ((startMinute + 1440) % 1440 / 60) * 100 + (startMinute + 1440) % 60;
        int end = ((endMinute + 1440) % 1440 / 60) * 100 + (endMinute + 1440) % 60;
        AchievementUtils.putLongPrefSafe(app, "key_reminder_water_time", ((long) start << 16) | end);
    }

    /**
     * With a 90 minute interval and a window that opened 60 minutes ago, the next reminder falls
     * at start + 90, which is 30 minutes from now. When the window opens in 45 minutes, the answer
     * is simply 45.
     */
    @Test
    public void waterReminderKeepsToItsWindowAndInterval() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int minute = now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE);
        AchievementUtils.putLongPrefSafe(app, "key_reminder_water_interval", 90L);

        // Inside the window: the next full interval from its start.
        setWaterWindow(minute - 60, minute + 180);
        assertEquals(30, ReminderUtils.minutesUntilWaterReminder(app, false));
        // Before the window: its start.
        setWaterWindow(minute + 45, minute + 300);
        assertEquals(45, ReminderUtils.minutesUntilWaterReminder(app, false));
    }
}
