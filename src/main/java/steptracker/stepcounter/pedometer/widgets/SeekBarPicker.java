/*
 * A MaterialDialog with a seek bar for picking a whole number in a range, plus a value label and
 * low and high labels. create installs the custom layout before construction so the views can be
 * found; configure sets the range and starting value, with the bar running at ten steps per unit
 * and snapped to whole units when a drag ends. currentLabel maps the value to a range name through
 * thresholds, and onStart shrinks the label text once layout is done.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class SeekBarPicker extends MaterialDialog implements
        SeekBar.OnSeekBarChangeListener {

    SeekBar seekBar;

    TextView valueLabel;
    TextView lowLabel;
    TextView highLabel;

    String unit = null;
    String[] labels = null;

    /**
     * currentLabel gives an empty string unless labels.length equals thresholds.length plus 1.
     */
    int[] thresholds = null; // n-1
    int minValue;
    int maxValue;

    public SeekBarPicker(Builder builder) {
        super(builder);
        seekBar = (SeekBar) findViewById(R.id.sb_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        valueLabel = (TextView) findViewById(R.id.tv_seek_bar_value);
        lowLabel = (TextView) findViewById(R.id.tv_seek_bar_low);
        highLabel = (TextView) findViewById(R.id.tv_seek_bar_high);
    }

    /**
     * customView must be on the builder before the constructor runs, because the constructor looks
     * the views up straight away.
     */
    public static SeekBarPicker create(Builder builder) {
        builder.customView(R.layout.dialog_seek_bar, false);
        return new SeekBarPicker(builder);
    }

    /**
     * Drops the paint's text size 2 pixels at a time until text fits the label's width, and
     * reports whether it shrank; a width of 0, before layout, skips the loop.
     */
    private boolean shrinkTextToFit(TextView label, String text) {
        boolean shrinked = false;
        TextPaint paint = label.getPaint();
        int maxWidth = label.getWidth();

        while (maxWidth > 0 && paint.measureText(text) > maxWidth) {
            float textSize = paint.getTextSize();
            paint.setTextSize(textSize - 2);
            shrinked = true;
        }
        return shrinked;
    }

    private void fitLabels() {
        // assume that the text size of three labels are the same.
        String text = unit + " " + 0;
        if (shrinkTextToFit(valueLabel, text)) {
            lowLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueLabel.getTextSize());
            highLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueLabel.getTextSize());
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    // labels[n] are for each range
    public void configure(String[] labels, int[] thresharlds,
                          int value, int max, int min) {
        this.thresholds = thresharlds;
        this.labels = labels;
        this.maxValue = max;
        this.minValue = min;

        // Ten steps per unit: min 20, max 120 and value 60 give a bar maximum of 1000 and progress
        // 400.
        seekBar.setMax((max - min) * 10);
        seekBar.setProgress((value - min) * 10);
    }

    /**
     * With thresholds {50, 100} and labels {A, B, C}, 30 gives A, 50 gives B and 100 or more gives
     * C; the strict less-than puts a threshold value into the next label.
     */
    public String currentLabel() {
        if (labels  == null || thresholds == null || labels.length != thresholds.length + 1) {
            return "";
        }

        int value = currentValue();
        for (int i = 0; i < thresholds.length; i++) {
            if (value < thresholds[i]) {
                return labels[i];
            }
        }
        return labels[labels.length - 1];
    }

    /**
     * Rounds progress to the nearest unit, then adds minValue: progress 404 gives 40, 405 gives
     * 41.
     */
    public int currentValue() {
        int value = (seekBar.getProgress() + 5) / 10;
        return value + minValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value label is only updated once a unit has been set.
        if (unit != null) {
            valueLabel.setText(unit + " " + currentValue());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Snaps the thumb to the rounded whole value: progress 437 rounds to 44 and is set back to
     * 440.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setProgress((currentValue() - minValue) * 10);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // the label width is only known once the layout is done.
        valueLabel.post(new Runnable() {
            @Override
            public void run() {
                fitLabels();
            }
        });
    }
}
