/*
 * Lets the user pick a body weight in a MaterialDialog whose custom view holds three number
 * pickers: whole units, one decimal digit and the kg/lbs unit. The constructor loads the saved
 * unit and weight, and updateUnitDisplay rebuilds the whole-number range for that unit and
 * positions the pickers. The weight field follows the pickers through their change listeners;
 * switching units converts it, clamps it to the 15 to 300.9 kg span and redraws. getWeight and
 * getUnitIndex read the result.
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

public class WeightPickerDialog extends MaterialDialog {

    private Context context;
    private NumberPickerView[] pickers;
    private TextView unitLabel;
    // 目前体重
    private float weight;
    /**
     * Start of the most recent setRange call; getWeight and updateUnitDisplay treat it as the
     * value shown at index 0 of the whole-number picker.
     */
    private int minWeight;

    public WeightPickerDialog(Context context, MaterialDialog.Builder builder, boolean keepWeight) {
        super(builder);
        this.context = context;

        // 初始化数字选择器
        pickers = new NumberPickerView[3];
        // These ids must exist in the builder's custom view, since the pickers and labels are used
        // right away without null checks.
        pickers[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        pickers[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        pickers[2] = (NumberPickerView) findViewById(R.id.npv_number3);
        TextView tvText1 = (TextView) findViewById(R.id.tv_text1);
        unitLabel = (TextView) findViewById(R.id.tv_text2);
        TextView contentText = (TextView) findViewById(R.id.tv_content);

        Typeface tf = Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL);
        pickers[0].setContentTextTypeface(tf);
        pickers[1].setContentTextTypeface(tf);
        pickers[2].setContentTextTypeface(tf);

        // 设置内容
        contentText.setText(this.context.getString(R.string.weight_desc));
        tvText1.setText(".");
        // This call also sets minWeight to 0; it is replaced when updateUnitDisplay sets the
        // whole-number range, which the constructor runs last.
        setRange(pickers[1], 0, 9);
        setDisplayedStrings(pickers[2], new String[]{this.context.getString(R.string.unit_kg),
                this.context.getString(R.string.unit_lbs)});

        // 单位标志
        int unitType = AchievementUtils.getWeightUnitType(context);
        // The unit picker's indexes follow the array above, 0 for kg and 1 for lbs.
        setValueWithOffset(pickers[2], unitType, 0);

        pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                weight = getWeight();
            }
        });

        pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                weight = getWeight();
            }
        });

        pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // oldVal 0 means the previous unit was kg. The converted weight is clamped to the
                // limits of the new unit, with the lbs limits taken from 15 and 300.9 kg rounded
                // to one decimal.
                if (oldVal == 0) {
                    //kg-lbs
                    weight = StepMetrics.kgToLb(weight);
                    weight = Math.max(weight, StepMetrics.roundOneDecimal(StepMetrics.kgToLb(15.0f)));
                    weight = Math.min(weight, StepMetrics.roundOneDecimal(StepMetrics.kgToLb(300.9f)));
                } else {
                    //lbs-kg
                    weight = StepMetrics.lbToKg(weight);
                    weight = Math.max(weight, 15.0f);
                    weight = Math.min(weight, 300.9f);
                }

                updateUnitDisplay(newVal, weight, keepWeight);

            }
        });

        weight = AchievementUtils.getWeightValue(context);
        updateUnitDisplay(unitType, weight, keepWeight);
    }

    private void updateUnitDisplay(int unitType, float weight, boolean keepWeight) {
        if (unitType == 0) {
            setRange(pickers[0], 15, 300);
            unitLabel.setText(context.getString(R.string.unit_kg));
        } else {
            setRange(pickers[0], (int) StepMetrics.kgToLb(15.0f), (int) StepMetrics.kgToLb(300.9f));
            unitLabel.setText(context.getString(R.string.unit_lbs));
        }

        // When keepWeight is set the unit label is blanked and hidden and the unit picker is
        // shown; otherwise the label shows the unit and the picker is removed from the layout.
        if (keepWeight) {
            unitLabel.setText(".");
            unitLabel.setVisibility(View.INVISIBLE);
            pickers[2].setVisibility(View.VISIBLE);
        } else {
            unitLabel.setVisibility(View.VISIBLE);
            pickers[2].setVisibility(View.GONE);
        }

        // Example: weight 70.5 in kg with minWeight 15 selects index 55 of the whole picker, and
        // (int)(705.0) % 10 gives 5 for the decimal picker.
        setValueWithOffset(pickers[0], (int) weight, minWeight);
        setValueWithOffset(pickers[1], ((int) (weight * 10)) % 10, 0);
    }

    private void setRange(NumberPickerView p, int start, int end) {
        this.minWeight = start;
        String[] data = new String[end - start + 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = String.valueOf(i + start);
        }

        // Collapsing the range to one entry before swapping the labels keeps the old range from
        // exceeding a shorter new array while it is replaced.
        p.setMinValue(0);
        p.setMaxValue(0);
        p.setDisplayedValues(data);
        p.setMaxValue(data.length - 1);
    }

    private void setDisplayedStrings(NumberPickerView p, String[] data) {
        p.setDisplayedValues(data);
        p.setMinValue(0);
        p.setMaxValue(data.length - 1);
    }

    public float getWeight() {
        // Index plus range start plus tenths: index 55, minWeight 15 and decimal 3 give 70.3.
        return pickers[0].getValue() + minWeight + pickers[1].getValue() * 0.1f;
    }

    private void setValueWithOffset(NumberPickerView numberPicker, int value, int start) {
        int min = numberPicker.getMinValue();
        int max = numberPicker.getMaxValue();
        value -= start;
        // A value outside the picker's range is ignored, leaving the current selection in place.
        if (value < min || value > max) {
            return;
        }

        numberPicker.setValue(value);
    }

    public int getUnitIndex() {
        return pickers[2].getValue();
    }
}
