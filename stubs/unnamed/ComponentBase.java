// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;

/** Shared settings of the chart's axes and legend. */
public class ComponentBase {
    boolean enabled = true;
    float textSize = 10f;
    Typeface typeface;
    int textColor = Color.BLACK;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    int gridColor = Color.GRAY;
    float gridLineWidth = 1f;
    int axisLineColor = Color.GRAY;
    int labelCount = 6;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        // The size is not clamped, unlike MPAndroidChart, which keeps it between 6 and 24 dp.
        this.textSize = size;
    }

    /** Text size in pixels. */
    public float getTextSize() {
        return PromoHelper.dpToPx(textSize);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setDrawGridLines(boolean draw) {
        this.drawGridLines = draw;
    }

    public void setDrawAxisLine(boolean draw) {
        this.drawAxisLine = draw;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setLabelCount(int count) {
        // The count is not clamped, unlike MPAndroidChart's y axis, which keeps it between 2 and
        // 25.
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
