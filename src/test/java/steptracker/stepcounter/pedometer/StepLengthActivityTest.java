/*
 * Edits the stride with the plus and minus buttons on the step length screen, and checks saving,
 * the over-limit alert and the discard prompt on back. Each test seeds a stride with
 * saveStepStride, whose second argument is the unit type that getStrideUnitType returns later.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class StepLengthActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A 28 stride in unit 1 plus one tap becomes 29 in the same unit. Confirming also marks the
     * stride as not derived from height, sends the local setting list update and closes the
     * screen.
     */
    @Test
    public void strideRaisedByOneInchIsStoredInInches() {
        final List<String> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        AchievementUtils.saveStepStride(app, 28f, 1);

        StepLengthActivity activity = Robolectric.buildActivity(StepLengthActivity.class).setup().get();
        activity.findViewById(R.id.iv_step_length_increase).performClick();
        activity.findViewById(R.id.tv_confirm_button).performClick();
        // Idle so the local broadcast sent on confirm reaches the receiver before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals(1, AchievementUtils.getStrideUnitType(app));
        assertEquals(29f, AchievementUtils.getStrideValue(app), 0.01f);
        assertFalse(AchievementUtils.getBooleanPref(app, "key_stride_from_height", true));
        assertTrue(local.contains("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        assertTrue(activity.isFinishing());
    }

    /**
     * At 100 in unit 0, one more tap is refused, and the alert takes the place of the confirm
     * button.
     */
    @Test
    public void strideAboveTheLimitIsRejected() {
        AchievementUtils.saveStepStride(app, 100f, 0);
        StepLengthActivity activity = Robolectric.buildActivity(StepLengthActivity.class).setup().get();

        activity.findViewById(R.id.iv_step_length_increase).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stride_not_reasonable_alert).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_confirm_button).getVisibility());
        // Nothing was changed, so back leaves at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A decrease from 70 counts as an edit, so back shows a dialog instead of finishing, and the
     * stored stride stays 70 because nothing has been confirmed.
     */
    @Test
    public void leavingWithAnEditAsksBeforeDiscarding() {
        AchievementUtils.saveStepStride(app, 70f, 0);
        StepLengthActivity activity = Robolectric.buildActivity(StepLengthActivity.class).setup().get();
        activity.findViewById(R.id.iv_step_length_decrease).performClick();

        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(70f, AchievementUtils.getStrideValue(app), 0.01f);
    }
}
