/*
 * Checks the history list of RecordsContainerActivity against a day stored through
 * ReportDetailActivityTest.saveYesterday. It then deletes that day in edit mode and confirms the
 * day is gone from both the store and the list. shownTexts is public and static so other tests can
 * share it: it forces one tall layout pass and reads one text from each row.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StepInfoStore;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class RecordsContainerActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    /** Lays the list out tall enough for every row and reads the text of each row's view textId. */
    public static List<String> shownTexts(RecyclerView list, int textId) {
        // RecyclerView has no children before layout, so a 1080 × 4000 pass creates the rows that
        // fit; rows without a view textId are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView step = list.getChildAt(i).findViewById(textId);
            if (step != null) steps.add(step.getText().toString());
        }
        return steps;
    }

    @Test
    public void historyListsSavedDaysAndDeletesTheCheckedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Yesterday gets 1200 and 800, and the list is expected to show their sum, 2000, with or
        // without a grouping comma; the returned day is the key the store is queried by
        // afterwards.
        long day = ReportDetailActivityTest.saveYesterday(context, 1200, 800);

        Intent intent = new Intent(context, RecordsContainerActivity.class).putExtra("key_jump_achievement", false);
        RecordsContainerActivity activity = Robolectric.buildActivity(RecordsContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.history_list);
        List<String> steps = shownTexts(list, R.id.tv_step);
        assertTrue(steps.toString(), steps.contains("2,000") || steps.contains("2000"));

        // edit mode: check the day, then confirm
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        // The first menu_edit turns on edit mode, and the row whose step text reads 2000 once
        // commas are removed is tapped to check it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView step = list.getChildAt(i).findViewById(R.id.tv_step);
            if (step != null && step.getText().toString().replace(",", "").equals("2000")) list.getChildAt(i).performClick();
        }
        // The second menu_edit confirms, deleting the checked day.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        shadowOf(Looper.getMainLooper()).idle();

        // The store must hold no samples for that day, and the list must no longer show 2000 in
        // either form.
        assertEquals(0, StepInfoStore.findByDate(context, day).getSampleCount());
        steps = shownTexts(list, R.id.tv_step);
        assertTrue(steps.toString(), !steps.contains("2,000") && !steps.contains("2000"));
    }
}
