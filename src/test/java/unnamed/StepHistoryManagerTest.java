/*
 * Saves step totals for four past days through the pedometer content provider and lets the history
 * manager load them. It then checks the record count and three values the manager leaves in
 * AchievementUtils fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class StepHistoryManagerTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /**
     * Builds a tracker for the day key of the date daysAgo days back, with time -1 and no JSON,
     * and adds the steps through addUsage with 9 before saving.
     */
    private void saveDay(Application app, int daysAgo, int steps) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        UsageTracker day = new UsageTracker(app, -1L, TimeUtils.toDayKey(c), null);
        day.addUsage(app, 9, steps);
        StepInfoStore.saveInfo(app, day);
    }

    @Test
    public void historyGivesTotalsActiveDaysAndTheStreakUpToYesterday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority so the store and the manager reach it through
        // the content resolver.
        Robolectric.setupContentProvider(PedometerProvider.class, "com.jiu.bjjbstep.PROVIDER");
        // Goal days 3, 2 and 1 day ago; the gap on day 4 ends the older streak.
        saveDay(app, 5, 8000);
        saveDay(app, 3, 7000);
        saveDay(app, 2, 7000);
        saveDay(app, 1, 7000);

        StepHistoryManager.getInstance(app).initialize(app, null);
        // Polls up to 100 times at 100 ms, about 10 seconds, until all four days are loaded.
        for (int i = 0; i < 100 && StepHistoryManager.getRecords().size() != 4; i++) {
            Thread.sleep(100);
        }
        // The expected numbers are the total 8000 + 3×7000 = 29000, the four saved days, and the
        // run of three days ending yesterday. Day 5 stays out of the run because day 4 has no
        // record.
        assertEquals(29000, AchievementUtils.sensitivity);
        assertEquals(4, AchievementUtils.cachedStepDuration);
        assertEquals(3, AchievementUtils.cachedUnitType);
        assertEquals(4, StepHistoryManager.getRecords().size());
    }
}
