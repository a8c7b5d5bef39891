/*
 * Feeds intents straight to PedometerReceiver, OnUpgradeReceiver and CheckJobService, then checks
 * their effects through Robolectric shadows: broadcasts sent, services started, notifications
 * cancelled and alarms scheduled. Scheduled alarms are told apart by the "type" extra of their
 * pending intent, which alarmAt looks up. The "key_should_alive" preference decides whether
 * counting is restarted, so tests that expect CounterService to start set it first.
 */
package steptracker.stepcounter.pedometer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ClipData;
import android.content.Intent;
import android.app.job.JobParameters;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import steptracker.stepcounter.pedometer.service.CheckJobService;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import unnamed.TimeUtils;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class PedometerReceiverTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Trigger time of the alarm set for a reminder type, or -1. */
    private long alarmAt(int type) {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (ScheduledAlarm alarm : alarms) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    @Test
    public void midnightAlarmAnnouncesTheNewDayKeepsCountingAndSetsTheNextOne() {
        // With the should-alive flag set, the type 10 reminder intent must start CounterService as
        // well as announce the date change.
        AchievementUtils.putBooleanPrefSafe(app, "key_should_alive", true);
        new PedometerReceiver().onReceive(app, ReminderUtils.createReminderIntent(10));

        boolean dateChanged = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Any one date-changed broadcast among all those sent satisfies the check, whatever
            // its position.
            dateChanged |= "com.jiu.bjjbstep.ACTION_BROADCAST_DATE_CHANGED".equals(sent.getAction());
        }
        assertTrue(dateChanged);
        assertEquals(CounterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The next type 10 alarm must land within 5 seconds of tomorrow's start, which allows for
        // the time between scheduling it and this check.
        assertTrue(Math.abs(alarmAt(10) - TimeUtils.getTomorrowStartMillis()) < 5000);
    }

    @Test
    public void bootReschedulesTheRemindersAndTheMidnightAlarm() {
        // Boot must schedule future alarms of types 10 and 15, but with the should-alive flag
        // unset it must start no service.
        new PedometerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmAt(10) > System.currentTimeMillis());
        assertTrue(alarmAt(15) > System.currentTimeMillis());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void waterSnoozeClosesTheReminderAndAsksAgainInFiveMinutes() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 8 is posted first so the snooze has a notification to cancel.
        manager.notify(8, new Notification());
        long before = System.currentTimeMillis();
        new PedometerReceiver().onReceive(app, new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_SNOOZE_REMINDER_WATER"));
        assertNull(shadowOf(manager).getNotification(8));
        long at = alarmAt(21);
        // The repeat alarm must fall 300000 ms after the snooze, within a 5 second window for run
        // time: a snooze at t gives an alarm in [t+300000, t+305000).
        assertTrue(at >= before + 300000 && at < before + 305000);
    }

    @Test
    public void upgradeRestartsCountingOnlyWhenItWasOn() {
        // The first upgrade runs with the flag unset and must not start counting; the second,
        // after the flag is set, must.
        new OnUpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());
        AchievementUtils.putBooleanPrefSafe(app, "key_should_alive", true);
        new OnUpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(CounterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void checkJobSendsTheAlarmOfItsType() {
        // JobParameters is built reflectively through its hidden constructor. Only the job id
        // matters here, set to jobIdBase + 12; the other arguments are empty or null.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, ReminderUtils.jobIdBase + 12),
                ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        Robolectric.buildService(CheckJobService.class).create().get().onStartJob(params);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The job's alarm broadcast must be the last one sent, and it must carry the type taken
        // from the job id: jobIdBase + 12 gives type 12.
        Intent alarm = sent.get(sent.size() - 1);
        assertEquals("com.jiu.bjjbstep.ACTION_BROADCAST_ALARM_JOB", alarm.getAction());
        assertEquals(12, alarm.getIntExtra("type", -1));
    }
}
