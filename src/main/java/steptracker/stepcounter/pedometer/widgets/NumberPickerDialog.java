/*
 * A Material dialog that reuses a multi-picker layout with only its first picker shown. It offers
 * three labels for the value read from AchievementUtils.getFirstOfWeek. The constructor takes
 * labels 0, 1 and 6, so the array needs at least seven entries, and it preselects the stored
 * value. getSelectedUnit maps the chosen row back to that stored value.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

import com.afollestad.materialdialogs.MaterialDialog;

public class NumberPickerDialog extends MaterialDialog {
    private Context context;
    private NumberPickerView picker;

    public NumberPickerDialog(Context context, String[] labels, MaterialDialog.Builder builder) {
        super(builder);
        this.context = context;
        picker = (NumberPickerView) findViewById(R.id.npv_number1);
        findViewById(R.id.npv_number2).setVisibility(View.GONE);
        findViewById(R.id.npv_number3).setVisibility(View.GONE);
        findViewById(R.id.tv_text1).setVisibility(View.GONE);
        findViewById(R.id.tv_text2).setVisibility(View.GONE);
        findViewById(R.id.tv_content).setVisibility(View.GONE);
        picker.setContentTextTypeface(Typeface.create(context.getString(R.string.roboto_medium), Typeface.NORMAL));
        picker.setMinValue(0);
        // The range is collapsed to a single item before the three labels are installed, then
        // widened to 0..2 to match them.
        picker.setMaxValue(0);
        String[] values = new String[]{labels[0], labels[1], labels[6]};
        picker.setDisplayedValues(values);
        picker.setMaxValue(values.length - 1);
        picker.setValue(toPickerIndex(AchievementUtils.getFirstOfWeek(context)));
    }

    /**
     * Stored values 0, 1 and 6 map to rows 0, 1 and 2. Any other value falls to row 0.
     */
    private int toPickerIndex(int firstOfWeek) {
        int value = 0;
        switch (firstOfWeek) {
            case 6:
                value = 2;
                break;
            case 0:
                value = 0;
                break;
            case 1:
                value = 1;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * The inverse of toPickerIndex. Choosing the third row returns 6, and an unexpected row
     * returns 0.
     */
    public int getSelectedUnit() {
        int value = picker.getValue();
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 6;
            default:
                return 0;
        }
    }
}
