/*
 * Stores two days of steps through the pedometer provider and loads the history the way the app
 * does at start. It then refreshes achievements and checks the level and the rows of the
 * achievement list screen. storeTotal is public and static so other tests can reuse it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.external.achievement.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class AchievementListFragment2Test {
    @Rule
    public final TestCaches caches = new TestCaches();

    /**
     * Saves a record for the day daysAgo before today, keyed by that day and stored through
     * StepInfoStore.
     */
    static void saveDay(Application app, int daysAgo, int steps) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        UsageTracker day = new UsageTracker(app, -1L, TimeUtils.toDayKey(c), null);
        day.addUsage(app, 9, steps);
        StepInfoStore.saveInfo(app, day);
    }

    /** Stores days worth totalSteps and loads the history the way the app does at start. */
    public static void storeTotal(Application app, int totalSteps) throws Exception {
        Robolectric.setupContentProvider(PedometerProvider.class, "com.jiu.bjjbstep.PROVIDER");
        // Nothing walked today: the level counts the stored days only.
        steptracker.stepcounter.pedometer.utils.AchievementUtils.todaySteps = 0;
        // The total is split between the last two days. 60000 becomes 30000 plus 30000, and an odd
        // total puts the extra step on yesterday: 60001 becomes 30000 plus 30001.
        saveDay(app, 2, totalSteps / 2);
        saveDay(app, 1, totalSteps - totalSteps / 2);
        StepHistoryManager.getInstance(app).initialize(app, null);
        // Waits up to about 10 s for AchievementUtils.sensitivity to reach the total, which marks
        // the history as loaded. A timeout continues silently.
        for (int i = 0; i < 100 && steptracker.stepcounter.pedometer.utils.AchievementUtils.sensitivity != totalSteps; i++) {
            Thread.sleep(100);
        }
        // Achievements are refreshed only after loading, so they are computed from the stored
        // days.
        Achievement.refreshAll(app);
    }

    @Test
    public void storedStepTotalGivesTheLevelShownInTheTracks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeTotal(app, 60000);

        Achievement level = Achievement.getAchievement(app, Achievement.ACH_TYPE_LEVEL);
        // Thresholds 0, 10000, 50000, 100000: 60000 steps reach the third level.
        assertEquals(2, level.currentLevel);

        // The activity is made visible so its list can be measured and laid out below.
        AchievementContainerActivity activity = Robolectric.buildActivity(AchievementContainerActivity.class,
                new Intent(app, AchievementContainerActivity.class).putExtra("key_item_type", 13)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The list is measured and laid out by hand so findViewByPosition returns bound rows.
        // AT_MOST 4000 leaves room for all nine rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        // Nine rows: level, then the four badge tracks with their dividers.
        assertEquals(9, list.getAdapter().getItemCount());
        View levelRow = list.getLayoutManager().findViewByPosition(0);
        ImageView badge = levelRow.findViewById(R.id.iv_fg);
        // The badge at index 2 matches currentLevel 2.
        assertEquals(AchievementUtils.levelBadgeIcons[2], shadowOf(badge.getDrawable()).getCreatedFromResId());
        TextView goal = levelRow.findViewById(R.id.tv_desc);
        // 40k steps are left to the fourth level.
        assertTrue(goal.getText().toString(), goal.getText().toString().startsWith("40k steps to Level 4"));

        // Position 2 is the daily steps track, which holds one badge per step threshold.
        View stepsRow = list.getLayoutManager().findViewByPosition(2);
        assertEquals(app.getString(R.string.daily_steps), ((TextView) stepsRow.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView badges = stepsRow.findViewById(R.id.rv_badge_list);
        assertEquals(AchievementUtils.stepThresholds.length, badges.getAdapter().getItemCount());
    }
}
