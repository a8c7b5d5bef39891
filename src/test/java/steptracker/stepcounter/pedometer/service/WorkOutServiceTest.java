/*
 * Runs a guided walk in WorkOutService from countdown to finish on Robolectric's paused main
 * looper, advancing virtual time with idleFor. It checks what the service speaks, stores, tracks
 * and posts. setUp clears the ReminderHelper and LocationStepTracker singletons and RouteTracker,
 * starts the speech engine in English and completes its init. It then grants fine location and
 * creates and starts the service. startSession builds a TrainingSession for a record and hands it
 * to the service. The tests cover cue order and calories, route distance from simulated GPS fixes,
 * pause and resume, and the notification's actions. They also cover a restart from the cached
 * session after the service is destroyed, and tearDown clears the shared state again.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.TipsUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import unnamed.ReminderHelper;
import unnamed.TrainingSession;
import unnamed.WorkoutRecord;
import unnamed.WorkoutSegment;
import unnamed.WorkoutTimer;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class WorkOutServiceTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<WorkOutService> controller;
    private WorkOutService service;

    @Before
    public void setUp() throws Exception {
        // The singletons sit in static fields that outlive a single test in the same JVM; clearing
        // them first makes each test get a fresh helper and tracker bound to this test's
        // application.
        resetSingleton(ReminderHelper.class);
        resetSingleton(LocationStepTracker.class);
        RouteTracker.reset();
        RouteTracker.setDebugMode(false);
        // The speech engine comes up in English, as the app's start does (MainActivity msg 9).
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        // start() creates the TextToSpeech; the test fires its captured init listener with SUCCESS
        // by hand so the engine counts as ready before any cue is spoken.
        ReminderHelper.getInstance(app).start(app);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);
        // Fine location is granted before the service is created and started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildService(WorkOutService.class).create();
        service = controller.get();
        // onStartCommand is called directly with a normal, non-null intent; the restart test later
        // passes null instead.
        service.onStartCommand(new Intent(app, WorkOutService.class), 0, 1);
    }

    @After
    public void tearDown() throws Exception {
        ReminderHelper.getInstance(app).release();
        resetSingleton(ReminderHelper.class);
        RouteTracker.reset();
    }

    /**
     * Reflection sets the static field named instance to null; getDeclaredField throws
     * NoSuchFieldException if the class has no such field, which fails setUp or tearDown.
     */
    private static void resetSingleton(Class<?> type) throws Exception {
        Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Plan level 31 (relax, 25 min): 20 min normal walk, then a 5 min cool-down. */
    private TrainingSession startSession(WorkoutRecord record) {
        // The WorkoutTimer gets a single Stretch segment with amount 30 and an empty, non-null
        // text list.
        WorkoutSegment stretch = new WorkoutSegment();
        stretch.name = "Stretch";
        stretch.amount = 30;
        stretch.setTexts(new ArrayList<String>());
        TrainingSession session = new TrainingSession(record);
        session.initTrackers(new WorkoutTimer(Collections.singletonList(stretch)));
        // As WorkoutActivity starts a new walk: the 3-2-1 countdown tracker first.
        session.refreshMode();
        // The base time uses the wall clock while the active tracker is reset on elapsedRealtime;
        // Robolectric advances both clocks together in idleFor, so they stay in step for the rest
        // of the test.
        session.setBaseTime(System.currentTimeMillis());
        session.applyStartTime();
        session.getActiveTracker().reset(SystemClock.elapsedRealtime());
        service.setSession(record, session);
        return session;
    }

    /**
     * Moves the paused main looper's clock forward by d and runs every message due in that span,
     * so the service's timed ticks run as if d had passed; work on other loopers is not run.
     */
    private void runFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /**
     * Unlike List.indexOf, this matches by substring and starts at from, so cues can be found in
     * order even when a tip is part of a longer spoken line; it returns -1 when nothing matches.
     */
    private static int indexOf(List<String> list, String text, int from) {
        for (int i = from; i < list.size(); i++) {
            if (list.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sessionRunsThroughCountdownWalkAndCoolDownSpeakingItsCues() {
        WorkoutRecord record = WorkoutRecord.create(31, 1, 1);
        TrainingSession session = startSession(record);
        // The mask clears the low 12 bits of the mode; during the countdown the remaining bits
        // equal 8192.
        assertEquals(8192, session.getMode() & ~0xFFF);

        runFor(Duration.ofSeconds(5));
        // The countdown handed over to the walk itself.
        assertEquals(0, session.getMode() & ~0xFFF);
        assertEquals(0, session.getCount());

        // 5 s plus 21 min is past the 20-minute walk, so the count has moved on to 1, the
        // cool-down.
        runFor(Duration.ofMinutes(21));
        assertEquals(1, session.getCount());

        // Another 5 minutes covers the cool-down; once it ends the service drops the session and
        // getWorkout returns null.
        runFor(Duration.ofMinutes(5));
        assertNull(service.getWorkout());

        List<String> cues = spoken();
        int three = cues.indexOf("3");
        int two = cues.indexOf("2");
        int one = cues.indexOf("1");
        // Each cue is searched for from just after the previous one, so the asserts check the
        // order 3, 2, 1, tip 4, cool-down announcement, tip 25, not just that each was spoken.
        int half = indexOf(cues, TipsUtils.getTip(app, -1, 4), one + 1);
        // Entering the cool-down names it with its minutes (tip 16 formats tip 3).
        String next = String.format(Locale.getDefault(), TipsUtils.getTip(app, -1, 16),
                TipsUtils.getTip(app, 1, 3), "5");
        int coolDown = indexOf(cues, next, half + 1);
        int finish = indexOf(cues, TipsUtils.getTip(app, -1, 25), coolDown + 1);
        // cues.toString() is the failure message, so a wrong order prints the whole spoken list.
        assertTrue(cues.toString(), three >= 0 && two > three && one > two);
        assertTrue(cues.toString(), half > one && coolDown > half && finish > coolDown);

        // The walk is stored as done and the done notification is posted.
        WorkoutRecord saved = WorkoutDbHelper.getWorkout(app, session.getStartTime());
        assertNotNull(saved);
        assertTrue(saved.done);
        // Its energy is each phase's MET over its time, for the user's weight.
        float kg = AchievementUtils.getWeightValue(app);
        // A unit type other than 0 means the stored weight is converted with lbToKg before energy
        // is computed.
        if (AchievementUtils.getUnitType(app) != 0) {
            kg = StepMetrics.lbToKg(kg);
        }
        // The expected energy adds calcCalories for 20 min (1,200,000 ms) at phase code 1 and 5
        // min (300,000 ms) at code 3; the 1.5 kcal tolerance absorbs the few seconds of countdown
        // and tick timing.
        float kcal = WorkoutUtils.calcCalories(20 * 60000L, 1, kg) + WorkoutUtils.calcCalories(5 * 60000L, 3, kg);
        assertEquals(kcal, saved.getCalories(), 1.5f);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(25));
    }

    @Test
    public void injectedLocationsMakeTheRouteAndItsDistance() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled in the shadow, simulateLocation delivers fixes to the listeners
        // registered for that provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startSession(WorkoutRecord.create(31, 1, 1));
        runFor(Duration.ofSeconds(5));

        // Four fixes are spaced 2 s apart in both fix time and virtual time, with 8 m accuracy and
        // equal altitude; after each one is sent the looper runs 2 s so the service handles it
        // before the next arrives.
        double[][] fixes = {{48.8566, 2.3522}, {48.8570, 2.3522}, {48.8574, 2.3525}, {48.8578, 2.3530}};
        List<Location> sent = new ArrayList<>();
        long t0 = System.currentTimeMillis();
        for (double[] f : fixes) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(f[0]);
            loc.setLongitude(f[1]);
            loc.setAccuracy(8f);
            loc.setAltitude(35);
            loc.setTime(t0 + sent.size() * 2000L);
            // Each fix takes the current elapsedRealtime stamp, so its age is zero when delivered.
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(loc);
            sent.add(loc);
            runFor(Duration.ofSeconds(2));
        }

        RouteTracker route = RouteTracker.getInstance();
        // The first fix only seeds the route; each later one adds its leg.
        float expected = 0;
        // Sums Location.distanceTo over consecutive pairs: four fixes give three legs, matching
        // the three points the route holds, within a 0.5 m tolerance.
        for (int i = 1; i < sent.size(); i++) {
            expected += sent.get(i - 1).distanceTo(sent.get(i));
        }
        assertEquals(3, route.getPoints().size());
        assertEquals(expected, route.getTotalDistance(), 0.5f);
        // Every leg was walked in the normal-walk phase (code 1).
        assertEquals(expected, route.getDistanceBin(1), 0.5f);
        // While fixes arrive the signal state reads 3; after the provider has been off for the
        // test's 12 s it reads 0.
        assertEquals(3, service.getSignalState());

        // Losing the fixes is announced once the ten seconds after the signal came back are over.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Twelve seconds is longer than that ten-second window, so by then the loss has been
        // spoken as tip 9.
        runFor(Duration.ofSeconds(12));
        assertEquals(0, service.getSignalState());
        assertTrue(spoken().toString(), spoken().contains(TipsUtils.getTip(app, -1, 9)));
    }

    @Test
    public void pauseStopsTheClockAndResumeGoesOn() {
        TrainingSession session = startSession(WorkoutRecord.create(31, 1, 1));
        // 65 s is past the 5 s countdown, so the pause falls inside the walk.
        runFor(Duration.ofSeconds(65));
        int before = session.getElapsedSeconds();

        // true pauses the session; three minutes later updateState recomputes elapsed time from
        // elapsedRealtime, which must still be within 1 s of the value before, and tip 7 must have
        // been spoken.
        service.onSessionStateChanged(session, true);
        runFor(Duration.ofMinutes(3));
        session.updateState(SystemClock.elapsedRealtime());
        assertEquals(before, session.getElapsedSeconds(), 1);
        assertTrue(indexOf(spoken(), TipsUtils.getTip(app, -1, 7), 0) >= 0);

        // false resumes, so 30 s of virtual time adds 30 s of elapsed time, within 2 s, and tip 8
        // is spoken.
        service.onSessionStateChanged(session, false);
        runFor(Duration.ofSeconds(30));
        assertEquals(before + 30, session.getElapsedSeconds(), 2);
        assertTrue(indexOf(spoken(), TipsUtils.getTip(app, -1, 8), 0) >= 0);
    }

    @Test
    public void theNotificationsPauseHoldsTheCountdown() {
        TrainingSession session = startSession(WorkoutRecord.create(31, 1, 1));
        runFor(Duration.ofSeconds(1));
        // One second into the countdown the notification's workout broadcast arrives; 10 s later
        // the mode still shows the countdown's 8192, so the countdown did not run on.
        app.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_NOTIFY_WORKOUT"));
        runFor(Duration.ofSeconds(10));
        assertEquals(8192, session.getMode() & ~0xFFF);
    }

    @Test
    public void aRecreatedServiceTakesTheSessionUpFromItsLastSave() {
        TrainingSession session = startSession(WorkoutRecord.create(31, 1, 1));
        // 70 s leaves a five-second save already queued or done, and elapsed is read before the
        // extra 200 ms.
        runFor(Duration.ofSeconds(70));
        int elapsed = session.getElapsedSeconds();
        // The five-second save writes the record on the background thread, 100 ms after it is
        // queued.
        runFor(Duration.ofMillis(200));
        // The service's background thread has its own looper, which idleFor on the main looper
        // does not run; idling it performs the queued write, after which a cached session exists.
        shadowOf(service.bgThread.getLooper()).idle();
        assertNotNull(CacheUtils.getCachedSession(app));
        // Destroying the first service stands for it being killed; the cached session is all the
        // new one can restore from.
        controller.destroy();

        // The system restarts a killed sticky service with a null intent; the time it was dead
        // does not count.
        runFor(Duration.ofMinutes(2));
        ServiceController<WorkOutService> again = Robolectric.buildService(WorkOutService.class).create();
        WorkOutService restarted = again.get();
        // A null intent with start id 2 is the sticky restart; the restored session keeps the
        // start time, is back at count 0, and its elapsed time is within 6 s of the saved one,
        // since the save may be up to five seconds old.
        restarted.onStartCommand(null, 0, 2);
        runFor(Duration.ofSeconds(1));

        TrainingSession restored = restarted.getWorkout();
        assertNotNull(restored);
        assertEquals(session.getStartTime(), restored.getStartTime());
        assertEquals(0, restored.getCount());
        assertEquals(elapsed, restored.getElapsedSeconds(), 6);
        // Thirty more seconds must add about 30 s, so the restored session keeps counting rather
        // than staying frozen.
        runFor(Duration.ofSeconds(30));
        assertEquals(elapsed + 30, restored.getElapsedSeconds(), 6);
        again.destroy();
    }

    @Test
    public void ongoingNotificationShowsPhaseStepsProgressAndBringsTheScreenBack() throws Exception {
        TrainingSession session = startSession(WorkoutRecord.create(31, 1, 1));
        // 5 s of countdown plus 5 min of walking.
        runFor(Duration.ofSeconds(5 * 60 + 5));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(23);
        assertNotNull(n);
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.walk_normal),
                ((TextView) view.findViewById(R.id.tv_type)).getText().toString());
        // No fixes are sent in this test, so the distance text is "0".
        assertEquals("0", ((TextView) view.findViewById(R.id.tv_dis)).getText().toString());
        // 5 of 20 minutes into the walk phase.
        assertEquals(25, ((ProgressBar) view.findViewById(R.id.pb_progress)).getProgress(), 1);

        // Sending the content PendingIntent must start WorkoutActivity; idling the looper lets the
        // start be recorded.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WorkoutActivity.class.getName(), started.getComponent().getClassName());

        // The notification's pause button pauses the walk.
        assertFalse(session.isPaused());
        // The click on the inflated copy of the view sends the button's PendingIntent, which the
        // service handles once the main looper is idled.
        view.findViewById(R.id.iv_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session.isPaused());
    }
}
