/*
 * Robolectric tests that drive CounterService through its sensor callback and broadcasts, then
 * check the step count it broadcasts, what it keeps in its preferences and the days it stores.
 * Before each test, setUp registers the pedometer content provider, a step-counter sensor and the
 * step-counter system feature. The helpers keep the shadow clock and the sensor event timestamp
 * moving together: reading advances both by the same gap before calling onSensorChanged, and then
 * drains the main looper so any work the service posted runs. lastStatusSteps reads the step extra
 * of the newest status broadcast, and most tests use it to check the count.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jiu.bjjbstep.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.SpeedUtils;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class CounterServiceTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Application app;
    private Sensor counter;
    /**
     * Event timestamp in nanoseconds, starting at one second and only growing. reading adds the
     * same gap to it that it adds to the shadow clock, and swing adds 300 ms for each
     * accelerometer event.
     */
    private long sensorNanos = 1_000_000_000L;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the pedometer content provider under its authority before any service is built
        // in the test.
        Robolectric.setupContentProvider(steptracker.stepcounter.pedometer.provider.PedometerProvider.class,
                "com.jiu.bjjbstep.PROVIDER");
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // A step-counter sensor plus the step-counter feature flag give the service step hardware
        // to use; the accelerometer test turns the feature off again.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.sensor.stepcounter", true);
    }

    private SharedPreferences servicePrefs() {
        // Same preferences file the tests seed, for example with the goal or the per-model flag,
        // before the service starts.
        return CacheUtils.getProtectedContext(app, "service").getSharedPreferences("service", 0);
    }

    private CounterService start() {
        // startCommand uses flags 0 and start id 1; the 500 ms idle runs the work posted during
        // create and start before any reading arrives.
        ServiceController<CounterService> controller = Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        idle(Duration.ofMillis(500));
        return controller.get();
    }

    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Sends a step counter reading taken `later` after the previous one. */
    private void reading(CounterService service, int value, Duration later) {
        // Moving the clock and the event timestamp by the same amount keeps wall-clock gaps and
        // timestamp gaps equal, so the service sees one consistent interval between readings.
        ShadowSystemClock.advanceBy(later);
        sensorNanos += later.toNanos();
        service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{value}).setTimestamp(sensorNanos).build());
        // A zero idle runs only tasks that are already due, such as the status broadcast, and does
        // not move time.
        idle(Duration.ZERO);
    }

    /**
     * Scans from newest to oldest so the latest status wins. Returns -1 both when no status was
     * sent and when it carries no steps extra.
     */
    private int lastStatusSteps() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.jiu.bjjbstep.BROADCAST_STATUS".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("bundle_key_steps", -1);
            }
        }
        return -1;
    }

    @Test
    public void stepCounterReadingsAreCountedBroadcastCachedAndStored() {
        CounterService service = start();
        // The first reading, 1000, is only the baseline; 1030 fifteen seconds later yields 1030 −
        // 1000 = 30 steps.
        reading(service, 1000, Duration.ofSeconds(1));
        reading(service, 1030, Duration.ofSeconds(15));
        assertEquals(30, lastStatusSteps());

        // Six more seconds of looper time let delayed writes run, after which the preferences hold
        // today's key and an encoded day with the 30 steps.
        idle(Duration.ofSeconds(6));
        long today = TimeUtils.getTodayKey();
        assertEquals(today, service.getPreferences().getLong("step_date", 0));
        assertEquals(30, UsageTracker.decode(app, service.getPreferences().getString("step_info_base", ""), today).getSampleCount());

        // Calls onDestroy on the instance directly; after that call, today's row in StepInfoStore
        // must hold the same 30 steps.
        service.onDestroy();
        assertEquals(30, StepInfoStore.findByDate(app, today).getSampleCount());
    }

    @Test
    public void walkingSpeedCountsFractionsOfASecond() {
        double[] speeds = new double[2];
        int[] costs = {500, 400};
        for (int run = 0; run < 2; run++) {
            // Resetting between runs keeps the first run's steps out of the second run's speed;
            // only the fifth call's result of each run is kept.
            SpeedUtils.reset();
            for (int i = 0; i < 5; i++) {
                speeds[run] = SpeedUtils.computeSpeed(app, 1, costs[run]);
            }
        }
        // Five steps over 2.5 s are four fifths as fast as over 2 s.
        assertEquals(0.8, speeds[0] / speeds[1], 1e-6);
    }

    @Test
    public void tooFastStepsAreDroppedAndCountingGoesOnFromThere() {
        CounterService service = start();
        reading(service, 1000, Duration.ofSeconds(1));
        // 500 steps in one second are rejected, so the day stays at 0.
        reading(service, 1500, Duration.ofSeconds(1));
        assertEquals(0, service.stepData.getSampleCount());
        // 1520 counts as 20 steps and not 520, so the rejected 1500 becomes the new baseline in
        // place of 1000.
        reading(service, 1520, Duration.ofSeconds(20));
        assertEquals(20, lastStatusSteps());
    }

    @Test
    public void xiaomiModelsCountThroughStepCalculator() {
        // Seeds the "type_mi_max_" flag for the current Build.MODEL before start, so the
        // step-calculator route is taken; it must still give 1012 − 1000 = 12.
        servicePrefs().edit().putInt("type_mi_max_" + android.os.Build.MODEL, 1).commit();
        CounterService service = start();
        reading(service, 1000, Duration.ofSeconds(1));
        reading(service, 1012, Duration.ofSeconds(10));
        assertEquals(12, lastStatusSteps());
    }

    /** Sends n accelerometer readings alternating between 9 and 12 m/s², starting after `last`. */
    private void swing(CounterService service, Sensor accel, int n, float last) {
        for (int i = 0; i < n; i++) {
            last = last == 9f ? 12f : 9f;
            sensorNanos += 300_000_000L;
            service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accel)
                    .setValues(new float[]{last, last, last}).setTimestamp(sensorNanos).build());
        }
    }

    @Test
    public void accelerometerStepsAreFoundByStepDetector() throws Exception {
        // With the step-counter feature off and an accelerometer registered, steps can only come
        // from accelerometer readings.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.sensor.stepcounter", false);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accel);
        CounterService service = start();
        // Swings of 12 (between the threshold 10 and 15) make a step once more than three come
        // in a row and 300 ms have passed since the last step: the sixth reading is the first
        // step, and the next swing after a pause the second.
        Thread.sleep(350);
        swing(service, accel, 6, 12f);
        Thread.sleep(350);
        swing(service, accel, 1, 12f);
        idle(Duration.ZERO);
        assertEquals(2, lastStatusSteps());
    }

    @Test
    public void setStepsAndResetActionsChangeTheStoredDays() throws Exception {
        CounterService service = start();
        reading(service, 1000, Duration.ofSeconds(1));
        // Today gets 1040 − 1000 = 40 steps before the broadcasts change the stored days.
        reading(service, 1040, Duration.ofSeconds(20));

        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // Day key for one calendar day back, the key the set-steps broadcast and the lookup both
        // use.
        long yesterday = TimeUtils.toDayKey(c);
        app.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_SET_STEPS")
                .putExtra("DATE", yesterday).putExtra("HOUR", 9L).putExtra("STEP", 500L));
        idle(Duration.ZERO);
        // The broadcast is delivered on the looper first; joining the worker thread then waits for
        // the write before the store is read.
        service.workerThread.join();
        UsageTracker day = StepInfoStore.findByDate(app, yesterday);
        assertEquals(500, day.getSampleCount());
        // Buckets are indexed by hour, so the 500 steps sent with HOUR 9 land in bucket 9.
        assertEquals(500, day.buckets.get(9).steps);

        long today = TimeUtils.getTodayKey();
        // Resetting today must drop the broadcast count to 0, store 0 steps and record a reset
        // time above 0.
        app.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_RESET_DATA").putExtra("bundle_key_date", today));
        idle(Duration.ZERO);
        service.workerThread.join();
        assertEquals(0, lastStatusSteps());
        UsageTracker stored = StepInfoStore.findByDate(app, today);
        assertEquals(0, stored.getSampleCount());
        assertTrue(stored.getResetTime() > 0);
    }

    @Test
    public void theFirstReadingOfANewDayStoresThePreviousDaysLastSteps() throws Exception {
        CounterService service = start();
        reading(service, 1000, Duration.ofSeconds(1));
        long dayBefore = System.currentTimeMillis() - 86_400_000L;
        // Puts a tracker for the day before, holding 300 steps, in place of the service's current
        // day, so the next reading is the first of a new day.
        UsageTracker yesterday = new UsageTracker(app, dayBefore);
        yesterday.recordUsage(app, dayBefore, 300, 60000);
        service.stepData = yesterday;
        // A new day's first reading comes in a new hour, which forces a save of the new day too.
        service.lastSaveTime = 0L;

        // Both days' saves are queued before either may run, as when the lock is busy.
        java.lang.reflect.Field lock = CounterService.class.getDeclaredField("syncLock");
        lock.setAccessible(true);
        synchronized (lock.get(service)) {
            reading(service, 1020, Duration.ofSeconds(20));
        }
        service.workerThread.join();
        // After the worker joins, the short sleep gives any save still queued behind the lock time
        // to finish before the store is read.
        Thread.sleep(200);
        // periodKey is the day the replaced tracker was built for, so the lookup finds yesterday's
        // row with its 300 steps.
        UsageTracker stored = StepInfoStore.findByDate(app, yesterday.periodKey);
        assertNotNull(stored);
        assertEquals(300, stored.getSampleCount());
    }

    @Test
    public void restartWithoutConfigKeepsTheSavedGoal() {
        // Goal seeded before start; the foreground notification's progress bar must use 8000 as
        // its maximum.
        servicePrefs().edit().putInt("key_goal", 8000).commit();
        CounterService service = start();
        reading(service, 1000, Duration.ofSeconds(1));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        FrameLayout parent = new FrameLayout(app);
        // Inflates the notification's RemoteViews into a throwaway parent so the progress bar can
        // be read.
        ProgressBar bar = n.contentView.apply(app, parent).findViewById(R.id.pb_progress);
        assertEquals(8000, bar.getMax());
    }

    @Test
    public void stoppingCountingEndsTheServiceWithoutAnUnexpectedClose() {
        // Keeps the controller, unlike start(), because the test needs it to destroy the service
        // afterwards.
        ServiceController<CounterService> controller = Robolectric.buildService(CounterService.class).create().startCommand(0, 1);
        idle(Duration.ofMillis(500));
        AchievementUtils.stopCounting(app);
        idle(Duration.ZERO);
        // stopCounting must make the service stop itself, and no unexpected-close broadcast may
        // appear, even after destroy.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(sent.getAction()));
        }
    }
}
