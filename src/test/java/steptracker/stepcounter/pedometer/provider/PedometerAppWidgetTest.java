/*
 * Checks that a step status notice reaches the home-screen widgets. Two widgets from different
 * providers are created, and a status of 12000 steps is sent. After the main looper runs, one
 * widget must show the step count and the other a badge image.
 */
package steptracker.stepcounter.pedometer.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class PedometerAppWidgetTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void statusBroadcastShowsTodaysStepsAndTheWeekBadge() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the stored week record date first, so the badge chosen does not start from a
        // record kept by an earlier test.
        AchievementUtils.resetWeekRecordDate(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(PedometerAppWidget1.class, R.layout.widget_1);
        int badge = widgets.createWidget(PedometerAppWidget4.class, R.layout.widget_4);

        AchievementUtils.notifyStepStatus(app, 12000, 3600, 480.0, 4.5, false, false, false);
        // The widget updates arrive through the main looper, so it must be idled before the widget
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View view = widgets.getViewFor(small);
        assertEquals("12000", ((TextView) view.findViewById(R.id.tv_steps)).getText().toString());
        ImageView icon = widgets.getViewFor(badge).findViewById(R.id.iv_badges);
        assertEquals(R.drawable.badge_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
