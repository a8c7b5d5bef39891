/*
 * Robolectric tests for HealthFragment's water, weight and BMI cards, shown on a 360×640 dp
 * screen. Each test sets unit type 0 first, builds MainActivity, selects tab 2 and picks the
 * HealthFragment from the fragment manager. idle() then measures and lays out the card list at
 * 1080×4000 px so every card is bound as a child. card(type) finds a card by adapter view type:
 * the tests use 0 for water, 1 for weight and 2 for BMI. The tests click through cards and
 * dialogs, then compare what AchievementUtils stores with the texts shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;
import steptracker.stepcounter.pedometer.widgets.WeightChart;
import steptracker.stepcounter.pedometer.widgets.WeightPickerDialog;
import steptracker.stepcounter.pedometer.widgets.WeightSetDialog;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HealthFragmentTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Context context;
    private FragmentActivity activity;
    private HealthFragment fragment;

    @Before
    public void metric() {
        context = RuntimeEnvironment.getApplication();
        // Unit type 0 before every test, the setting the kg and cm numbers below rely on; the
        // imperial test later switches to 1.
        AchievementUtils.switchUnitType(context, 0, false);
    }

    private void showHealthTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of looper time runs MainActivity's posted start-up work before the tab is
        // selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        activity = main;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HealthFragment) fragment = (HealthFragment) f;
        }
        idle();
    }

    private void idle() {
        // RecyclerView adds children only during layout, so it is measured and laid out after
        // every idle; otherwise card() would miss newly bound cards.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Returns the first laid-out child whose holder has the given view type; throws if no such
     * card is laid out.
     */
    private View card(int type) {
        RecyclerView list = fragment.getView().findViewById(R.id.rv_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildViewHolder(child).getItemViewType() == type) return child;
        }
        throw new AssertionError("no card of type " + type);
    }

    private static List<Integer> storedCups(Context context) {
        List<Integer> cups = new ArrayList<>();
        // The list passed in is filled by sumCaloriesOfSegments, and its size is used as the count
        // of stored cups.
        AchievementUtils.sumCaloriesOfSegments(context, AchievementUtils.getWaterNowData(context, null), 0, cups);
        return cups;
    }

    @Test
    public void waterCupsAreAddedAndRemovedAndTheTotalIsStored() {
        AchievementUtils.getOrSetWaterTracker(context, true);
        AchievementUtils.getWaterCupUnit(context, 0L);
        showHealthTab();
        WaterCupLayout water = (WaterCupLayout) card(0);
        // Size of one cup at the current cup index, used to build the expected total.
        float cup = AchievementUtils.getCalorieForLevel(context, AchievementUtils.getWaterCupIndex(context, null), 0);

        // the plus view is the last child the card adds
        water.getChildAt(water.getChildCount() - 1).performClick();
        idle();
        water.getChildAt(water.getChildCount() - 1).performClick();
        idle();
        assertEquals(2, storedCups(context).size());
        float total = AchievementUtils.sumCaloriesOfSegments(context, AchievementUtils.getWaterNowData(context, null), 0, null);
        assertEquals(2 * cup, total, 0.01f);
        String shown = ((TextView) card(0).findViewById(R.id.tv_value)).getText().toString();
        // Checked with startsWith, so text after the number, such as a unit, does not matter.
        assertTrue(shown, shown.startsWith(AchievementUtils.formatValue(2 * cup)));

        // tapping the first cup removes it and every cup after it
        View firstCup = null;
        for (int i = 0; i < water.getChildCount() && firstCup == null; i++) {
            // The first cup is the first child whose id is above R.id.gl_1 and that has a click
            // listener.
            if (water.getChildAt(i).getId() > R.id.gl_1 && water.getChildAt(i).hasOnClickListeners()) firstCup = water.getChildAt(i);
        }
        firstCup.performClick();
        idle();
        assertEquals(0, storedCups(context).size());
    }

    @Test
    public void weightForTodayAndForAPastDayAreShownInTheChart() throws Exception {
        showHealthTab();
        card(1).findViewById(R.id.tv_action).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText();
        input.setText("72.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button stores the entered 72.5 as the current weight.
        assertEquals(72.5f, AchievementUtils.getWeightValue(context), 0.01f);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        // Saves a second weight at the start of a day three days back, then reloads the history.
        fragment.onWeightSaved(new WeightRecord(0, 68.25, TimeUtils.startOfDayMillis(day.getTimeInMillis())));
        StepHistoryManager.getInstance(context).initialize(context, null);
        // History loads off the main thread, so the test polls up to 200 × 20 ms (4 s) for both
        // records, then waits 100 ms more.
        for (int i = 0; i < 200 && StepHistoryManager.getRecords().size() < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        idle();

        WeightChart chart = card(1).findViewById(R.id.cc_weight);
        List<Float> values = new ArrayList<>();
        for (Entry e : chart.getData().getDataSet().getValues()) values.add(e.getValue());
        assertTrue(values.toString(), values.contains(72.5f));
        assertTrue(values.toString(), values.contains(68.25f));
        String change = ((TextView) card(1).findViewById(R.id.tv_last_data)).getText().toString();
        // The change shown is 72.5 − 68.25 = +4.25.
        assertTrue(change, change.startsWith("+4.25"));
    }

    @Test
    public void weightDialogShowsTheStoredWeightOfTheMonthItMovesTo() {
        Calendar monthBack = Calendar.getInstance();
        monthBack.add(Calendar.MONTH, -1);
        showHealthTab();
        // Saves a weight at the start of the same day one month back; the dialog's previous-month
        // button must then fill the input with it, formatted by formatValue.
        fragment.onWeightSaved(new WeightRecord(0, 68.25, TimeUtils.startOfDayMillis(monthBack.getTimeInMillis())));
        card(1).findViewById(R.id.tv_action).performClick();
        idle();
        WeightSetDialog dialog = (WeightSetDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pre_month_btn).performClick();
        idle();
        assertEquals(AchievementUtils.formatValue(68.25),
                ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().getText().toString());
    }

    @Test
    public void aWeightAddedAfterSwitchingToImperialInSettingsKeepsImperial() {
        showHealthTab();
        // Switches to unit type 1 with the flag set to true while the tab is open; 160 must be
        // saved as 160 and the unit must stay 1.
        AchievementUtils.switchUnitType(context, 1, true);
        idle();
        card(1).findViewById(R.id.tv_action).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText("160");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, AchievementUtils.getUnitType(context));
        assertEquals(160f, AchievementUtils.getWeightValue(context), 0.01f);
    }

    @Test
    public void bmiCardShowsTheValueOfTheSavedHeightAndWeight() {
        // 70 kg over 1.75 m squared is 22.857…, and the card must show 22.85, so the third decimal
        // is dropped rather than rounded.
        AchievementUtils.saveHeightAndWeight(context, 0, 70f, 175f);
        showHealthTab();
        assertEquals("22.85", ((TextView) card(2).findViewById(R.id.tv_value)).getText().toString());
    }

    @Test
    public void bmiEnteredInPoundsAndFeetIsShownInKgPerSquareMetre() {
        showHealthTab();
        card(2).findViewById(R.id.tv_action).performClick();
        idle();
        View dialogView = activity.getSupportFragmentManager().findFragmentByTag("InputWeightHeightDialog").getView();
        // Switches the dialog to pounds and to feet-and-inches. 200 lb at 5 ft 6 in (66 in) gives
        // 703 × 200 / 66² ≈ 32.28, which is within 0.1 of 32.3.
        dialogView.findViewById(R.id.weight_unit_lb_layout).performClick();
        dialogView.findViewById(R.id.height_unit_in_layout).performClick();
        ((EditText) dialogView.findViewById(R.id.weight)).setText("200");
        ((EditText) dialogView.findViewById(R.id.ft)).setText("5");
        ((EditText) dialogView.findViewById(R.id.in)).setText("6");
        dialogView.findViewById(R.id.btn_next).performClick();
        idle();
        String bmi = ((TextView) card(2).findViewById(R.id.tv_value)).getText().toString();
        assertEquals(32.3f, Float.parseFloat(bmi), 0.1f);
    }

    @Test
    public void weightDialogRejectsAWeightOutOfRange() {
        showHealthTab();
        card(1).findViewById(R.id.tv_action).performClick();
        idle();
        WeightSetDialog dialog = (WeightSetDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText("500");
        // 500 is rejected: the stored weight stays at the 70 read when none was saved, and the
        // input layout shows an error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(70f, AchievementUtils.getWeightValue(context), 0.01f);
        assertTrue(((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getError() != null);
    }

    @Test
    public void heightWeightDialogRejectsAHeightOutOfRange() {
        showHealthTab();
        card(2).findViewById(R.id.tv_action).performClick();
        idle();
        View dialogView = activity.getSupportFragmentManager().findFragmentByTag("InputWeightHeightDialog").getView();
        ((EditText) dialogView.findViewById(R.id.height)).setText("300");
        // A height of 300 is rejected with the invalid-height toast and must not be stored.
        dialogView.findViewById(R.id.btn_next).performClick();
        idle();
        assertEquals(context.getString(R.string.rp_height_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(AchievementUtils.getHeightValue(context) == 300f);
    }

    @Test
    public void weightPickerKeepsAStoredWeightBelowTheRangeAtItsLowestValue() {
        // A stored 10 lies below the picker's range, so the picker must open at 15 with unit index
        // 0.
        AchievementUtils.saveWeight(context, 10f, 0, false);
        showHealthTab();
        WeightPickerDialog picker = new WeightPickerDialog(activity, DebugDialogs.createNumberPickerDialog(activity), true);
        assertEquals(15f, picker.getWeight(), 0.01f);
        assertEquals(0, picker.getUnitIndex());
    }
}
