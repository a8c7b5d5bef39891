/*
 * Robolectric tests for the workout history screen in ContainerActivity. openHistoryWithAWalk
 * stores one walk through WorkoutDbHelper, asks ContainerActivity for page 8, and builds the
 * activity from the intent that call started, so its extras reach the screen. The first test
 * checks the header calorie total and the walk's row, then that tapping the row starts
 * ShareActivity. The second test rebuilds the fragment's view and checks that the list still has
 * items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.ShareActivity;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ReportFragment2Test {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void workoutHistoryShowsTheFinishedWalkAndOpensItsShareScreen() {
        ContainerActivity activity = openHistoryWithAWalk();

        // The header shows 151 for the walk's 150.5 kcal, while its row shows 150.5.
        assertEquals("151", ((TextView) activity.findViewById(R.id.tv_cal)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_train_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Rows exist as children only after layout, so the list is sized before the search.
        list.layout(0, 0, 1080, 4000);
        View walkRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView kcal = list.getChildAt(i).findViewById(R.id.tv_kcal);
            // Keeps the last row whose tv_kcal reads 150.5; rows without that view are skipped.
            if (kcal != null && kcal.getText().toString().equals("150.5")) walkRow = list.getChildAt(i);
        }
        assertNotNull(walkRow);
        walkRow.performClick();
        // The click must start ShareActivity, read back as the next started intent.
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyViewBuiltAgainStillListsTheWalk() {
        ContainerActivity activity = openHistoryWithAWalk();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment history = manager.getFragments().get(0);

        // Detaching and attaching again builds a new view (and adapter) on the same fragment.
        manager.beginTransaction().detach(history).commitNow();
        manager.beginTransaction().attach(history).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_train_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    private static ContainerActivity openHistoryWithAWalk() {
        Application app = RuntimeEnvironment.getApplication();
        // 150.5 is the calorie value the header and row checks rely on.
        Workout2 walk = Workout2.create(2500f, 1800, 150.5f, null, null, null, "", 2, true, 3000, null);
        WorkoutDbHelper.saveWorkout(app, WorkoutUtils.getPlanGoalValue(app), 1, 2, System.currentTimeMillis(), walk);

        ContainerActivity.startContainer(app, 8, false);
        // Starting from the Application only records the intent; the activity is then built from
        // that same intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
