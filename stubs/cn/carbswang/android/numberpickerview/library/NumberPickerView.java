/*
 * Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview), which no registry here
 * serves: a wheel picker with a range, a value, shown labels and a change listener. The wheel itself
 * is android.widget.NumberPicker; value = wheel index + minValue.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class NumberPickerView extends FrameLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private final NumberPicker wheel;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private OnValueChangeListener listener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldIndex, int newIndex) {
                int old = value;
                value = newIndex + minValue;
                if (listener != null && old != value) {
                    listener.onValueChange(NumberPickerView.this, old, value);
                }
            }
        });
        refresh();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only TextView children get the typeface in this stub, and android.widget.NumberPicker paints
     * its other wheel rows itself, so those rows keep their old face, unlike the library, which
     * applies the typeface to all the content text it draws.
     */
    public void setContentTextTypeface(Typeface typeface) {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View child = wheel.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        refresh();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public void setMinValue(int min) {
        minValue = min;
        refresh();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        refresh();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** Out-of-range values are pulled to the nearest end, as the range setters do. */
    public void setValue(int v) {
        value = v;
        refresh();
    }

    public int getValue() {
        return value;
    }

    /** Applies the state to the wheel once it is whole (labels cover the range). */
    private void refresh() {
        if (maxValue >= minValue) {
            value = Math.max(minValue, Math.min(maxValue, value));
        }
        int span = maxValue - minValue;
        if (span < 0 || (displayedValues != null && displayedValues.length < span + 1)) {
            return;
        }
        String[] labels = displayedValues;
        if (labels == null) {
            labels = new String[span + 1];
            for (int i = 0; i <= span; i++) {
                labels[i] = String.valueOf(minValue + i);
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(span);
        wheel.setDisplayedValues(labels);
        wheel.setValue(value - minValue);
    }
}
