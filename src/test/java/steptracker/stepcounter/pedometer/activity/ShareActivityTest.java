/*
 * Robolectric tests cover the share screen for one saved walk. open() stores a workout under level
 * 1, week 1, day 1 and DATE, then builds ShareActivity with the same keys plus any extra flags, so
 * queryWorkout with those keys reads back what the screen saves. row() forces a layout so the list
 * rows exist. The tests edit values through those rows and check the stored record.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.widgets.EditWorkoutDialogFragment;
import unnamed.Workout2;
import unnamed.WorkoutRecord;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private static final long DATE = 1765800000000L;

    /**
     * The controller is kept so a test can pause and resume the share screen after opening another
     * page.
     */
    private ActivityController<ShareActivity> controller;

    private ShareActivity open(Application app) {
        return open(app, new Intent());
    }

    private ShareActivity open(Application app, Intent extras) {
        // With unit type 0 the stored distance is shown divided by 1000: the saved 1500 + 1000
        // appears as 2.50, and an entered 3 is stored as 3000.
        AchievementUtils.switchUnitType(app, 0, true);
        WorkoutDbHelper.saveWorkout(app, 1, 1, 1, DATE,
                Workout2.create(0f, 0, 0f, new float[]{1500f, 1000f, 0f, 0f},
                        new float[]{1000f, 800f, 0f, 0f}, new float[]{70f, 50f, 0f, 0f}, "", 0, true, 3100, null));
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("key_level", 1).putExtra("key_week", 1)
                .putExtra("key_day", 1).putExtra("key_date", DATE).putExtras(extras);
        // visible attaches the window so the rows can be laid out and clicked.
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private View row(ShareActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_data);
        // Rows exist only after measure and layout; without them findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theShareScreenShowsTheSavedWalkAndSavesAnEditedDistanceAndNote() {
        Application app = RuntimeEnvironment.getApplication();
        ShareActivity activity = open(app);

        TextView distance = row(activity, 1).findViewById(R.id.data_distance);
        assertEquals("2.50", distance.getText().toString());

        // Clicking the value in the first row opens the edit dialog under the tag
        // EditWorkoutDialog.
        row(activity, 0).findViewById(R.id.tv_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditWorkoutDialogFragment dialog = (EditWorkoutDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        assertNotNull(dialog);
        ((EditText) dialog.getView().findViewById(R.id.et_distance)).setText("3");
        dialog.getView().findViewById(R.id.btn_save).performClick();

        EditText note = row(activity, 4).findViewById(R.id.et_add_a_note);
        note.setText("windy");
        // Advancing the clock two seconds lets the delayed save of the note run before the
        // database is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        WorkoutRecord saved = WorkoutDbHelper.queryWorkout(app, 1, 1, 1, DATE);
        assertEquals(3000f, saved.getData().distance, 1f);
        assertEquals("windy", saved.getData().note);
        // The row refreshes to the new distance, shown as 3.0 rather than in the two-decimal form
        // above.
        assertEquals("3.0", ((TextView) row(activity, 1).findViewById(R.id.data_distance)).getText().toString());
    }

    @Test
    public void aFinishedWalkOpensTheResultWhoseFeelIsSavedWithTheWalk() {
        Application app = RuntimeEnvironment.getApplication();
        // key_show_result makes the share screen start ResultActivity for the same week.
        open(app, new Intent().putExtra("key_show_result", true));

        Intent result = shadowOf(app).getNextStartedActivity();
        // The loop skips other started activities; a null result fails the assertion below.
        while (result != null && !ResultActivity.class.getName().equals(result.getComponent().getClassName())) {
            result = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(result);
        assertEquals(1, result.getIntExtra("key_week", 0));
        ResultActivity resultPage = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // Tapping the brutal icon picks a feel and closes the result page.
        resultPage.findViewById(R.id.iv_brutal).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resultPage.isFinishing());

        // The feel is read back only after the share screen resumes and delayed work has run, and
        // it is stored as 3.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, WorkoutDbHelper.queryWorkout(app, 1, 1, 1, DATE).getData().feel);
    }
}
