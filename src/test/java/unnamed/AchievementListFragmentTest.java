/*
 * Checks that the daily-steps achievement grid opens a celebration screen only for goals already
 * reached. The test sets a static step count, refreshes every achievement from it, builds the
 * container activity for item type 1, lays out the grid by hand so its cells exist, then clicks
 * cells and inspects the next started activity. The After method resets the static count so other
 * tests start from zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jiu.bjjbstep.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;

import steptracker.stepcounter.pedometer.external.achievement.AchievementContainerActivity;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class AchievementListFragmentTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @After
    public void clearTodaySteps() {
        // todaySteps is static and outlives the test, so it is zeroed here; a leftover value would
        // unlock goals in later tests.
        steptracker.stepcounter.pedometer.utils.AchievementUtils.todaySteps = 0;
    }

    @Test
    public void reachedLevelCellOpensItsCelebrationAndALockedOneDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // 12000 steps today pass the 3000, 7000 and 10000 daily goals.
        steptracker.stepcounter.pedometer.utils.AchievementUtils.todaySteps = 12000;
        // Achievements are recomputed from todaySteps before the activity is built, so the grid
        // reads the updated state.
        Achievement.refreshAll(app);

        AchievementContainerActivity activity = Robolectric.buildActivity(AchievementContainerActivity.class,
                new Intent(app, AchievementContainerActivity.class).putExtra("key_item_type", 1)).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.rv_list);
        // Robolectric does not lay out views on its own; measuring at 1080 px wide with up to 6000
        // px of height lets the layout manager bind enough cells for findViewByPosition(6) to
        // return a view.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // The summary row, then one cell per daily goal.
        assertEquals(1 + AchievementUtils.stepThresholds.length, grid.getAdapter().getItemCount());

        // Cell 6 is the 30000 goal: locked.
        grid.getLayoutManager().findViewByPosition(6).performClick();
        // A null next activity shows that the click on a locked cell started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cell 3 is the 10000 goal: reached.
        grid.getLayoutManager().findViewByPosition(3).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetAchievementActivity.class.getName(), opened.getComponent().getClassName());
        // With the summary row at position 0, cell 3 is the third goal, which matches value 2 as a
        // zero-based index.
        assertEquals(1, opened.getIntExtra("type", -1));
        assertEquals(2, opened.getIntExtra("value", -1));
        assertEquals(1, opened.getIntExtra("from", -1));
    }
}
