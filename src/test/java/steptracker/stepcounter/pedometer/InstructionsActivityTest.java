/*
 * Checks that the instruction cards keep a single card open: item 1 starts checked, and tapping a
 * card further down checks that one and unchecks item 1.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void openingACardClosesTheOneThatWasOpen() {
        InstructionsActivity activity = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.instruction_list);
        // The second-to-last entry sits far below item 1, which is why the list must scroll before
        // this row has a view.
        int last = activity.items.size() - 2;
        assertTrue(activity.items.get(1).isChecked());

        // findViewHolderForAdapterPosition returns only rows that are laid out; scrolling and
        // idling binds this row, otherwise the click would hit a null holder.
        list.scrollToPosition(last);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(last).itemView.performClick();

        assertTrue(activity.items.get(last).isChecked());
        assertFalse(activity.items.get(1).isChecked());
    }
}
