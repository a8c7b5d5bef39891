/*
 * Checks that a UsageTracker keeps its samples, duration, reset time and bonus through both stored
 * forms. Those forms are Base64 bytes from encode and decode, and JSON from toJsonString and the
 * JSONArray constructor. It also checks that changing one bit of the bytes makes decode return
 * null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private UsageTracker day(Application app) {
        long now = System.currentTimeMillis();
        UsageTracker t = new UsageTracker(app, now);
        // 75000 is in milliseconds and reads back as 75 from getDurationSeconds.
        t.recordUsage(app, now, 120, 75000);
        t.setResetTime(123456L);
        t.setBonus(70.5f, 999L);
        return t;
    }

    @Test
    public void hoursResetAndBonusSurviveTheBinaryAndJsonForms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsageTracker t = day(app);

        // decode takes the period key separately, and the JSON constructor does too, so the copies
        // get it from the original.
        UsageTracker fromBytes = UsageTracker.decode(app, t.encode(), t.periodKey);
        UsageTracker fromJson = new UsageTracker(app, -1L, t.periodKey, new JSONArray(t.toJsonString()));
        for (UsageTracker copy : new UsageTracker[]{fromBytes, fromJson}) {
            assertEquals(t, copy);
            assertEquals(120, copy.getSampleCount());
            assertEquals(75, copy.getDurationSeconds());
            assertEquals(123456L, copy.getResetTime());
            assertEquals(70.5f, copy.getBonus(), 0f);
            assertEquals(999L, copy.getBonusTime());
        }
    }

    @Test
    public void aCorruptedCacheIsRejected() {
        Application app = RuntimeEnvironment.getApplication();
        UsageTracker t = day(app);
        // Flag 0 is Base64.DEFAULT, matching the text encode gives. The decoded array must be at
        // least 21 bytes long, or index 20 throws.
        byte[] bytes = android.util.Base64.decode(t.encode(), 0);
        bytes[20] ^= 1;
        // Flipping the lowest bit of byte 20 and encoding again must make decode return null
        // rather than a tracker.
        assertNull(UsageTracker.decode(app, android.util.Base64.encodeToString(bytes, 0), t.periodKey));
    }
}
