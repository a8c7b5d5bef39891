/*
 * Walks the two steps of ProfileActivity, gender first and then height and weight, and checks what
 * START stores through AchievementUtils under different units and locales. The height and weight
 * pickers are MaterialDialogs holding NumberPickerView wheels. scroll turns a wheel's inner
 * NumberPicker and calls its change listener by hand, because a programmatic NumberPicker.setValue
 * does not notify it. pickProfile chains the whole flow. The locale qualifiers set the unit the
 * app starts with: the tests expect 1 under en-US and 0 under en-GB.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
        // Unit type 1 is set before the activity starts, so the height picker opens in feet and
        // inches.
        AchievementUtils.switchUnitType(app, 1, false);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        activity.findViewById(R.id.iv_female).performClick();
        // On the gender step the button moves on to the profile step instead of finishing.
        activity.findViewById(R.id.button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_layout).getVisibility());

        activity.findViewById(R.id.height_layout).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) picker.findViewById(R.id.npv_number1)).setValue(5);
        ((NumberPickerView) picker.findViewById(R.id.npv_number2)).setValue(10);
        // 5 feet and 10 inches on the two wheels give 5 × 12 + 10 = 70 inches, the height the test
        // expects to be stored.
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Female is expected to be stored as gender code 1.
        assertEquals(1, AchievementUtils.getGenderCode(app));
        assertEquals(1, AchievementUtils.getStrideUnitType(app));
        assertEquals(70f, AchievementUtils.getHeightValue(app), 0.01f);
        assertTrue(activity.isFinishing());
    }

    /** Turns a picker's wheel as a finger would, so its change listener runs. */
    private static void scroll(MaterialDialog picker, int id, int value) {
        NumberPickerView view = (NumberPickerView) picker.findViewById(id);
        NumberPicker wheel = (NumberPicker) view.getChildAt(0);
        // The inner NumberPicker counts from its index, so a value becomes an index by subtracting
        // the view's minimum; with a minimum of 100, for example, 165 becomes 65.
        int index = value - view.getMinValue();
        int old = wheel.getValue();
        wheel.setValue(index);
        // setValue alone does not notify the listener, so the change is reported by hand with the
        // old and new index, as a finger's turn would report it.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
    }

    /** The profile step with female, a height on the height wheels and a weight, then START. */
    private void pickProfile(int heightUnit, int height1, int height2, int weightUnit, int weight) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.iv_female).performClick();
        activity.findViewById(R.id.button).performClick();
        activity.findViewById(R.id.height_layout).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The unit wheel is turned before the number wheels it applies to.
        scroll(picker, R.id.npv_number3, heightUnit);
        scroll(picker, R.id.npv_number1, height1);
        scroll(picker, R.id.npv_number2, height2);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.weight_layout).performClick();
        picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // After the unit turn, weight minus the first wheel's first displayed value is the index
        // at which that wheel shows weight; the second wheel is then set to 0.
        scroll(picker, R.id.npv_number3, weightUnit);
        ((NumberPickerView) picker.findViewById(R.id.npv_number1)).setValue(
                weight - Integer.parseInt(((NumberPickerView) picker.findViewById(R.id.npv_number1)).getDisplayedValues()[0]));
        ((NumberPickerView) picker.findViewById(R.id.npv_number2)).setValue(0);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        activity.findViewById(R.id.button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void metricPicksUnderAnImperialLocaleAreStoredInCmAndKg() {
        assertEquals(1, AchievementUtils.getUnitType(app));
        // 165 cm and 60 kg are picked with metric units while the locale starts imperial; picking
        // them switches the stored unit type to 0.
        pickProfile(0, 165, 0, 0, 60);
        assertEquals(0, AchievementUtils.getUnitType(app));
        assertEquals(165f, AchievementUtils.getHeightValue(app), 0.01f);
        assertEquals(60f, AchievementUtils.getWeightValue(app), 0.01f);
        assertEquals(68.1f, AchievementUtils.getStrideValue(app), 0.1f);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void imperialPicksUnderAMetricLocaleAreStoredInInchesAndPounds() {
        assertEquals(0, AchievementUtils.getUnitType(app));
        // 5 ft 6 in is 5 × 12 + 6 = 66 inches, and 150 is in pounds; picking them switches the
        // stored unit type to 1.
        pickProfile(1, 5, 6, 1, 150);
        assertEquals(1, AchievementUtils.getUnitType(app));
        assertEquals(66f, AchievementUtils.getHeightValue(app), 0.01f);
        assertEquals(150f, AchievementUtils.getWeightValue(app), 0.01f);
        assertEquals(27f, AchievementUtils.getStrideValue(app), 0.01f);
    }

    @Test
    public void backOnTheGenderStepCancels() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.iv_male).performClick();
        activity.findViewById(R.id.button).performClick();
        // Back arrives as a key press; on the profile step it returns to the gender step instead
        // of leaving.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gender_layout).getVisibility());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back on the gender step cancels: the result is RESULT_CANCELED and the activity
        // finishes.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
