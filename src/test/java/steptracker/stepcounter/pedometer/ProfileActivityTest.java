package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void heightPickedInFeetIsStoredInInchesOnStart() {
        AchievementUtils.switchUnitType(app, 1, false);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        activity.findViewById(R.id.iv_female).performClick();
        activity.findViewById(R.id.button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_layout).getVisibility());

        activity.findViewById(R.id.height_layout).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) picker.findViewById(R.id.npv_number1)).setValue(5);
        ((NumberPickerView) picker.findViewById(R.id.npv_number2)).setValue(10);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, AchievementUtils.getGenderCode(app));
        assertEquals(1, AchievementUtils.getStrideUnitType(app));
        assertEquals(70f, AchievementUtils.getHeightValue(app), 0.01f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheGenderStepCancels() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.iv_male).performClick();
        activity.findViewById(R.id.button).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gender_layout).getVisibility());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
