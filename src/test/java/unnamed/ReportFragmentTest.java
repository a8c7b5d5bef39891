/*
 * Checks that steps saved for today show as the tallest bar in each chart row of the report tab,
 * and that tapping a row opens the detail screen with that chart's data. The test saves one day's
 * usage and polls the history manager until it holds the record. It then builds the main screen,
 * switches to the second tab and lays out the list by hand. Finally it clicks every chart row and
 * checks the intent each click starts. The periods gathered from the rows must come to exactly 0,
 * 1 and 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jiu.bjjbstep.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReportFragmentTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void dayWeekAndMonthChartsShowTodaysSavedStepsAndOpenTheDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // today's steps, saved the way the counter saves them
        long now = System.currentTimeMillis();
        UsageTracker tracker = new UsageTracker(context, now);
        // The duration is in milliseconds, as UsageTrackerTest shows (75000 reads back as 75
        // seconds), so 750000 is 750 seconds. The 1500 is the sample count that the loop below
        // waits for.
        tracker.recordUsage(context, now, 1500, 750000);
        // A failed save would only surface later as a timeout and a wrong bar height, so it is
        // asserted here.
        assertTrue(StepInfoStore.saveInfo(context, tracker));
        StepHistoryManager.getInstance(context).initialize(context, null);
        // Polls up to 200 times at 20 ms, about 4 seconds of real time, until the first record
        // carries 1500 samples. The loop does not fail when it runs out; the bar assertion below
        // catches that.
        for (int i = 0; i < 200 && (StepHistoryManager.getRecords().isEmpty()
                || StepHistoryManager.getRecords().get(0).getSampleCount() != 1500); i++) {
            Thread.sleep(20);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One simulated second lets the work the activity posted at startup run before a tab is
        // selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ReportFragment report = null;
        // Keeps the last ReportFragment found; if tab 1 added none, report stays null and the next
        // line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) report = (ReportFragment) f;
        }
        RecyclerView list = report.getView().findViewById(R.id.rv_list);
        // The exact 1080×6000 px measure and layout make the RecyclerView create children for all
        // chart rows. getChildCount only sees rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);

        List<Integer> periods = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.v_root);
            // Children without a v_root view are not chart rows and are skipped.
            if (row == null) continue;
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(ReportDetailActivity.class.getName(), started.getComponent().getClassName());
            StepChartData data = (StepChartData) started.getSerializableExtra("chart_data");
            periods.add(data.getPeriod());
            float shown = 0;
            // Each bar is a map with a "value" entry. The largest value across all bars must equal
            // the 1500 saved steps.
            for (HashMap<String, Float> bar : data.getValues().values()) shown = Math.max(shown, bar.get("value"));
            assertEquals(1500f, shown, 0f);
        }
        // The TreeSet sorts and removes duplicates. The check therefore ignores row order but
        // needs periods 0, 1 and 2, and no others.
        assertEquals("[0, 1, 2]", new java.util.TreeSet<>(periods).toString());
    }
}
