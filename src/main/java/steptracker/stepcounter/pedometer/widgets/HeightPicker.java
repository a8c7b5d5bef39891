/*
 * A height-entry dialog built on a MaterialDialog whose layout holds three NumberPickerViews: the
 * first holds the whole number (centimetres, or feet in the second unit), the second the leftover
 * 0 to 11 inches, and the third switches between the two units. The constructor finds the views,
 * fills the unit picker, then calls applyUnits to set ranges and visibility and place the starting
 * height. Value listeners keep currentHeight in step with the pickers, and a unit change passes
 * currentHeight through clampValue before the ranges are rebuilt. Callers read the result through
 * getPrimaryValue, getHeightCm and getUnitIndex.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;

import com.afollestad.materialdialogs.MaterialDialog;

public class HeightPicker extends MaterialDialog {

    private NumberPickerView[] npvHeight;
    private TextView tvFeet;
    private TextView tvInch;

    private float currentHeight;
    private Context ctx;
    private boolean isAdult;

    /**
     * Convenience form: no starting height, description shown, adult ranges, and the unit index
     * taken from AchievementUtils.getStrideUnitType.
     */
    public HeightPicker(Context context, Builder builder, boolean isCmSupported) {
        this(context, builder, isCmSupported, true, true, 0f,
                AchievementUtils.getStrideUnitType(context));
    }

    public HeightPicker(Context context, Builder builder,
                        boolean isCmSupported, boolean isTextShown, boolean isAdult,
                        float height, int heightUnit) {
        // The views below are looked up only after super(builder) has built the dialog from the
        // builder.
        super(builder);

        this.isAdult = isAdult;
        ctx = context;
        npvHeight = new NumberPickerView[3];
        npvHeight[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        npvHeight[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        npvHeight[2] = (NumberPickerView) findViewById(R.id.npv_number3);
        tvFeet = (TextView) findViewById(R.id.tv_text1);
        tvInch = (TextView) findViewById(R.id.tv_text2);
        TextView tvDescription = (TextView) findViewById(R.id.tv_content);
        Typeface medium = Typeface.create(ctx.getString(R.string.roboto_medium), Typeface.NORMAL);
        npvHeight[0].setContentTextTypeface(medium);
        npvHeight[1].setContentTextTypeface(medium);
        npvHeight[2].setContentTextTypeface(medium);
        if (isTextShown) {
            tvDescription.setText(ctx.getString(R.string.height_desc));
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        tvFeet.setText("'");
        // The inch picker starts at the full 0 to 11 span; setHeight narrows it when the feet
        // picker sits at either end of its range.
        setPickerRange(npvHeight[1], 0, 11);
        String[] units = new String[2];
        units[0] = ctx.getString(R.string.unit_cm);
        // Index 0 is centimetres and index 1 is feet plus inches; each listener tests
        // npvHeight[2].getValue() against 0 to tell them apart.
        units[1] = ctx.getString(R.string.unit_feet) + "+" + ctx.getString(R.string.unit_inch);
        setPickerLabels(npvHeight[2], units);
        setPickerValue(npvHeight[2], heightUnit);

        // In centimetres the first picker is the whole height; in feet plus inches currentHeight
        // becomes the combined total from getHeightCm, and setHeight re-limits the inch picker for
        // the new feet value.
        npvHeight[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                if (npvHeight[2].getValue() == 0) {
                    currentHeight = getPrimaryValue();
                } else {
                    currentHeight = getHeightCm();
                    setHeight((int)currentHeight);
                }
            }
        });

        npvHeight[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                currentHeight = npvHeight[2].getValue() == 0 ? getPrimaryValue() : getHeightCm();
            }
        });

        npvHeight[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // currentHeight is run through clampValue with the unit being left (oldVal) and
                // range limiting on, then redrawn in the new unit.
                currentHeight = clampValue(currentHeight, oldVal, true);
                applyUnits(newVal, currentHeight, isCmSupported, HeightPicker.this.isAdult);
                // Only feet plus inches needs the inch picker's range fixed at the edge feet
                // values.
                if (newVal == 1) {
                    setHeight((int)currentHeight);
                }
            }
        });

        // An adult dialog with text shown ignores the height argument and loads the stored height
        // instead.
        if (isAdult && isTextShown) {
            height = AchievementUtils.getHeightValue(context);
        }
        this.currentHeight = height;
        applyUnits(heightUnit, height, isCmSupported, isAdult);
    }

    /**
     * The bounds, 25 to 250 for adults and 10 to 100 otherwise, match the centimetre picker ranges
     * in applyUnits; value, unitIndex and limitRange are passed on unchanged.
     */
    private float clampValue(float value, int unitIndex, boolean limitRange) {
        int lower;
        int upper;
        if (isAdult) {
            lower = 25;
            upper = 250;
        } else {
            lower = 10;
            upper = 100;
        }

        return AchievementUtils.clampValueForUnit(value, unitIndex, limitRange, lower, upper);
    }

    /**
     * The argument is split in twelves as a total in inches: 70 gives feet 5 and inch value 10. At
     * the top feet value the inch range ends at the clamped upper bound mod 12, at the bottom it
     * starts at the clamped lower bound mod 12, and otherwise it spans 0 to 11; the value is set
     * after the range so setPickerValue can clamp it.
     */
    private void setHeight(int cm) {
        int feet = cm / 12;
        if (npvHeight[0].getMaxValue() == feet) {
            int inch = (int) clampValue(350f, 0, true);
            setPickerRange(npvHeight[1], 0, inch % 12);
        } else if (npvHeight[0].getMinValue() == feet) {
            int inch = (int) clampValue(0, 0, true);
            setPickerRange(npvHeight[1], inch % 12, 11);
        } else {
            setPickerRange(npvHeight[1], 0, 11);
        }
        setPickerValue(npvHeight[1], cm % 12);
    }

    /**
     * For feet plus inches the feet range comes from the centimetre bounds converted by
     * StepMetrics.cmToInch and divided by 12; for centimetres it is the bounds themselves, with
     * the foot mark and inch picker hidden. With the unit picker shown, tvInch becomes an
     * invisible "." that still holds its space; without it, tvInch stays visible as the unit
     * label. The value is placed last, after the new ranges exist.
     */
    private void applyUnits(int unitIndex, float value, boolean isCmSupported, boolean isAdult) {
        if (unitIndex != 0) {
            int minValue;
            int maxValue;
            if (isAdult) {
                minValue = (int) StepMetrics.cmToInch(25f) / 12;
                maxValue = (int) StepMetrics.cmToInch(250f) / 12;
            } else {
                minValue = (int) StepMetrics.cmToInch(10f) / 12;
                maxValue = (int) StepMetrics.cmToInch(100f) / 12;
            }
            setPickerRange(npvHeight[0], minValue, maxValue);
            tvFeet.setVisibility(View.VISIBLE);
            npvHeight[1].setVisibility(View.VISIBLE);
            tvInch.setText(String.format("%s+%s",
                    ctx.getString(R.string.unit_feet), ctx.getString(R.string.unit_inch)));
        } else {
            int lower;
            int upper;
            if (isAdult) {
                lower = 25;
                upper = 250;
            } else {
                lower = 10;
                upper = 100;
            }
            setPickerRange(npvHeight[0], lower, upper);
            tvFeet.setVisibility(View.GONE);
            npvHeight[1].setVisibility(View.GONE);
            tvInch.setText(ctx.getString(R.string.unit_cm));
        }

        if (isCmSupported) {
            tvInch.setText(".");
            tvInch.setVisibility(View.INVISIBLE);
            npvHeight[2].setVisibility(View.VISIBLE);
        } else {
            tvInch.setVisibility(View.VISIBLE);
            npvHeight[2].setVisibility(View.GONE);
        }
        if (unitIndex == 0) {
            setPickerValue(npvHeight[0], (int)value);
        } else {
            // With value 70 the first picker gets 5 and the second 10.
            setPickerValue(npvHeight[0], (int)value / 12);
            setPickerValue(npvHeight[1], (int)value % 12);
        }
    }

    /**
     * Clamps into the picker's current range rather than handing setValue an out-of-range value:
     * 300 against a 25 to 250 range shows 250.
     */
    private void setPickerValue(NumberPickerView view, int value) {
        int min = view.getMinValue();
        int max = view.getMaxValue();
        if (value < min) {
            view.setValue(min);
        } else if (value > max) {
            view.setValue(max);
        } else {
            view.setValue(value);
        }
    }

    /**
     * Builds one label per value from min to max, so min 3 and max 5 give "3", "4", "5"; the
     * picker's value then equals the number shown.
     */
    private void setPickerRange(NumberPickerView view, int min, int max) {
        String[] displayedValues = new String[max - min + 1];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = String.valueOf(i + min);
        }
        // reset the range to 0 before replacing the displayed values, then apply min and max
        view.setMinValue(0);
        view.setMaxValue(0);
        // Because the range was collapsed first, the new label array never sits under a range
        // wider than it.
        view.setDisplayedValues(displayedValues);
        view.setMinValue(min);
        view.setMaxValue(max);
    }

    /**
     * Labels map to values 0 through length minus 1, so the picked value is the label's index.
     */
    private void setPickerLabels(NumberPickerView view, String[] labels) {
        view.setDisplayedValues(labels);
        view.setMinValue(0);
        view.setMaxValue(labels.length - 1);
    }

    public int getPrimaryValue() {
        return npvHeight[0].getValue();
    }

    /**
     * Combines the first two pickers as feet times 12 plus inches (5 and 10 give 70) and passes
     * that through clampValue with unit index 1 and no range limit.
     */
    public int getHeightCm() {
        return (int) clampValue(
                npvHeight[0].getValue() * 12 + npvHeight[1].getValue(),
                1, false);
    }

    public int getUnitIndex() {
        return npvHeight[2].getValue();
    }
}
