/*
 * Checks GoogleFitService, which reads stored hours of steps, inserts them into Google Fit as
 * sessions and reports its result as a status code in a local broadcast. A stamp preference marks
 * the newest hour already sent. Only later hours are sent, and the stamp then moves to the start
 * of the last hour sent. Fitness.SessionsApi.inserted collects the insert requests, so setUp
 * clears it. runSync starts the service and polls until a status arrives.
 */
package steptracker.stepcounter.pedometer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitServiceTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private android.content.SharedPreferences configPrefs;
    private Application app;
    /**
     * Status codes from the sync result broadcast; 99 marks a broadcast that lacks the status
     * extra.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private ServiceController<GoogleFitService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the config prefs wrapper is cached weakly in a static; keep it alive for the whole test
        configPrefs = CacheUtils.getConfigPrefs(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PedometerProvider.class, "com.jiu.bjjbstep.PROVIDER");
        Fitness.SessionsApi.inserted.clear();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("google_fit_sync_status", 99));
            }
        }, new IntentFilter("com.jiu.bjjbstep.action.SYNC_RESULT"));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private void runSync() throws Exception {
        service = Robolectric.buildService(GoogleFitService.class).create();
        for (int i = 0; i < 200 && statuses.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Saves one day with steps in a single hour and returns that hour's start in milliseconds; for
     * example, hour 10 gives dayStart + 36000000.
     */
    private long storeHour(long dayKey, int hour, int steps) {
        long dayStart = TimeUtils.dayKeyToCalendar(dayKey).getTimeInMillis();
        UsageTracker t = new UsageTracker(app, dayStart);
        t.addUsage(app, hour, steps);
        assertTrue(StepInfoStore.saveInfo(app, t));
        return dayStart + hour * 3600_000L;
    }

    @Test
    public void eachNewHourOfStepsIsSentAsOneSession() throws Exception {
        // A Google-type account in the AccountManager is what the success case has and the failure
        // case lacks.
        shadowOf(AccountManager.get(app)).addAccount(new Account("walker@example.com", "com.google"));
        long yesterday = TimeUtils.millisToDayKey(TimeUtils.addDaysToKey(TimeUtils.getTodayKey(), -1));
        long sentBefore = storeHour(yesterday, 7, 300);
        long hourStart = storeHour(yesterday, 10, 1500);
        // The stamp is 1 ms past hour 7, so hour 7 counts as already sent and only hour 10 goes
        // out.
        AchievementUtils.putLongPrefSafe(app, "key_google_fit_stamp", sentBefore + 1);

        runSync();

        assertEquals(Integer.valueOf(0), statuses.get(0));
        assertEquals(1, Fitness.SessionsApi.inserted.size());
        SessionInsertRequest sent = Fitness.SessionsApi.inserted.get(0);
        assertEquals(hourStart, sent.getSession().getStartTime(TimeUnit.MILLISECONDS));
        // 600 ms a step
        assertEquals(hourStart + 1500 * 600, sent.getSession().getEndTime(TimeUnit.MILLISECONDS));
        // The first point of the first data set must carry the hour's 1500 steps.
        DataPoint point = sent.getDataSets().get(0).getDataPoints().get(0);
        assertEquals(1500, point.getValue(Field.FIELD_STEPS).asInt());
        // After the send, the stamp must equal the start of the hour just sent.
        assertEquals(hourStart, AchievementUtils.getLongPref(app, "key_google_fit_stamp", 0L));
        assertTrue(AchievementUtils.isBooleanPrefTrue(app, "key_google_fit_authed"));
    }

    @Test
    public void withoutAGoogleAccountTheSyncFailsAndSendsNothing() throws Exception {
        // No account is added, so the sync must report -1, insert nothing and leave the authorised
        // flag unset.
        storeHour(TimeUtils.getTodayKey(), 0, 100);

        runSync();

        assertEquals(Integer.valueOf(-1), statuses.get(0));
        assertTrue(Fitness.SessionsApi.inserted.isEmpty());
        assertFalse(AchievementUtils.isBooleanPrefTrue(app, "key_google_fit_authed"));
    }
}
