/*
 * Saves two hourly readings for yesterday and loads the step history the way the app does. It then
 * opens the day report for today and steps back one page to check yesterday's bars and total.
 * saveYesterday is static and takes only a context, so it needs no test instance.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StepChartData;
import unnamed.StepHistoryManager;
import unnamed.StepInfoStore;
import unnamed.UsageTracker;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /** Saves a past day the way the counter does, then loads the history as the app does. */
    static long saveYesterday(Context context, int morningSteps, int afternoonSteps) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        // The third argument of recordUsage is the step count the bars show later; the fourth is
        // passed as steps * 500 and is not checked here.
        UsageTracker tracker = new UsageTracker(context, day.getTimeInMillis());
        tracker.recordUsage(context, day.getTimeInMillis(), morningSteps, morningSteps * 500);
        day.set(Calendar.HOUR_OF_DAY, 15);
        tracker.recordUsage(context, day.getTimeInMillis(), afternoonSteps, afternoonSteps * 500);
        assertTrue(StepInfoStore.saveInfo(context, tracker));

        // The history loads off the calling thread, so the loop polls getRecords every 20 ms, up
        // to 200 times (about 4 s), until yesterday's periodKey appears. The assert then fails the
        // test if it never did.
        StepHistoryManager.getInstance(context).initialize(context, null);
        for (int i = 0; i < 200 && !containsDay(tracker.periodKey); i++) {
            Thread.sleep(20);
        }
        assertTrue(containsDay(tracker.periodKey));
        return tracker.periodKey;
    }

    private static boolean containsDay(long key) {
        for (UsageTracker t : StepHistoryManager.getRecords()) {
            if (t.periodKey == key) return true;
        }
        return false;
    }

    @Test
    public void previousDayPageShowsTheSavedHourlyBarsAndTotal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        saveYesterday(context, 1200, 800);

        StepChartData today = new StepChartData(context, StepHistoryManager.getRecords(), false,
                System.currentTimeMillis(), 0, 0);
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("chart_data", today);
        intent.putExtra("chart_data_type", 0);
        ReportDetailActivity activity = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.chart_title_pre_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        // The test relies on each page's view id being its page index and its tag being the
        // StepChartData it draws.
        View page = pager.findViewById(pager.getCurrentItem());
        StepChartData shown = (StepChartData) page.getTag();
        // hour 9 is bar 10 and hour 15 is bar 16
        assertEquals(1200f, shown.getValues().get(10).get("value"), 0f);
        assertEquals(800f, shown.getValues().get(16).get("value"), 0f);
        String total = ((TextView) activity.findViewById(R.id.tv_total_value)).getText().toString();
        // The 1200 + 800 = 2000 total passes with or without a thousands separator, and the actual
        // text goes into the failure message.
        assertTrue(total, total.startsWith("2,000") || total.startsWith("2000"));
    }
}
