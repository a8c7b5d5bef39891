/*
 * Checks the clamping and value mapping in three pickers built on dialogs from DebugDialogs.
 * HeightPicker limits heights to its range in both centimetres and feet with inches. SeekBarPicker
 * keeps its value within range and maps it to a label. NumberPickerDialog offers only three
 * first-day choices.
 */
package steptracker.stepcounter.pedometer.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void heightPickerClampsAHeightOutsideTheAdultRange() {
        MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(activity);
        // Unit 0 is centimetres. A 300 cm height is above the range and is clamped to its 250 cm
        // top.
        HeightPicker picker = new HeightPicker(activity, builder, true, false, true, 300f, 0);
        assertEquals(250, picker.getPrimaryValue());

        // In feet and inches the top is 250 cm = 98 in = 8 ft 2 in: 110 in (9 ft 2 in) stops there.
        picker = new HeightPicker(activity, DebugDialogs.createNumberPickerDialog(activity), true, false, true, 110f, 1);
        assertEquals(8, picker.getPrimaryValue());
        assertEquals(98, picker.getHeightCm());
    }

    @Test
    public void seekBarPickerKeepsTheValueWithinItsRange() {
        SeekBarPicker picker = SeekBarPicker.create(DebugDialogs.createBaseDialog(activity));
        // The asserts show the mapping: value 5 counts as high and value 2 as medium, against the
        // boundaries 2 and 4.
        picker.configure(new String[]{"low", "medium", "high"}, new int[]{2, 4}, 9, 5, 1);
        assertEquals(5, picker.currentValue());
        assertEquals("high", picker.currentLabel());

        ((SeekBar) picker.findViewById(R.id.sb_seek_bar)).setProgress(14);
        assertEquals(2, picker.currentValue());
        assertEquals("medium", picker.currentLabel());
    }

    @Test
    public void firstDayPickerOffersSundayMondayAndSaturdayOnly() {
        String[] days = activity.getResources().getStringArray(R.array.first_day_of_week_name);
        // A stored first day of 3 is not among the offered choices, and the picker shows selection
        // 0.
        AchievementUtils.setFirstOfWeek(activity, 3);
        NumberPickerDialog picker = new NumberPickerDialog(activity, days, DebugDialogs.createNumberPickerDialog(activity));
        NumberPickerView wheel = (NumberPickerView) picker.findViewById(R.id.npv_number1);

        assertEquals(0, picker.getSelectedUnit());
        // Wheel value 7 selects unit 6, which is the third of the three displayed entries.
        wheel.setValue(7);
        assertEquals(6, picker.getSelectedUnit());
        assertEquals(days[6], wheel.getDisplayedValues()[2]);
    }
}
