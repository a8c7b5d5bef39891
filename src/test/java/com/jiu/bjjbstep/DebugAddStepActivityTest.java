/*
 * Fills DebugAddStepActivity's three inputs under Robolectric and clicks add. It then checks that
 * the last broadcast carries date, hour and steps as long extras and that the activity closes.
 */
package com.jiu.bjjbstep;

import android.content.Intent;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class DebugAddStepActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void addSendsTheHourStepsToTheCounter() {
        DebugAddStepActivity activity = Robolectric.buildActivity(DebugAddStepActivity.class).setup().get();
        activity.dateInput.setText("20240102");
        activity.hourInput.setText("9");
        activity.stepInput.setText("1500");
        // The form is the content view's first child, and its child at index 3 is taken as the add
        // button, so reordering the layout breaks this test.
        LinearLayout form = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) form.getChildAt(3)).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since others may have been sent before it.
        Intent set = sent.get(sent.size() - 1);
        assertEquals("com.jiu.bjjbstep.ACTION_BROADCAST_SET_STEPS", set.getAction());
        // The -1 defaults make a missing extra, or one of another type, fail the check.
        assertEquals(20240102L, set.getLongExtra("DATE", -1));
        assertEquals(9L, set.getLongExtra("HOUR", -1));
        assertEquals(1500L, set.getLongExtra("STEP", -1));
        assertTrue(activity.isFinishing());
    }
}
