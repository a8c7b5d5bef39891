// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The entries of one line, ordered by x index, and how the line is drawn. */
public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private Locale locale = Locale.getDefault();
    private String suffix = "";
    private final List<Integer> colors = new ArrayList<>();
    private float lineWidth = 1f;
    private int circleColor = Color.BLACK;
    private float circleRadius = 4f;
    private boolean drawCubic;
    private boolean drawFilled;
    private int fillColor = Color.GRAY;
    private int fillAlpha = 85;
    private float valueTextSize = 10f;
    private boolean drawCircleHole = true;
    private int circleHoleColor = Color.WHITE;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean highlightCircleEnabled;
    private boolean highlightEnabled = true;
    private int highlightColor = Color.BLACK;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
        colors.add(Color.BLACK);
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : values) min = Math.min(min, e.getValue());
        return values.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : values) max = Math.max(max, e.getValue());
        return values.isEmpty() ? 0f : max;
    }

    /** The y value at an x index, or NaN when no entry has it. */
    public float getY(int xIndex) {
        for (Entry e : values) {
            if (e.getXIndex() == xIndex) return e.getValue();
        }
        return Float.NaN;
    }

    /** The entry nearest to an x index (the later one on a tie), or null with no entries. */
    public Entry getEntryForIndex(int xIndex) {
        Entry best = null;
        for (Entry e : values) {
            if (best == null || Math.abs(e.getXIndex() - xIndex) <= Math.abs(best.getXIndex() - xIndex)) {
                best = e;
            }
        }
        return best;
    }

    public int getEntryIndex(Entry e) {
        return values.indexOf(e);
    }

    /**
     * Always true in this stub, whereas MPAndroidChart keeps a visibility flag that setVisible can
     * clear.
     */
    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public int getColor() {
        return colors.get(0);
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getColorAt(int index) {
        return colors.get(index % colors.size());
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return PromoHelper.dpToPx(lineWidth);
    }

    /**
     * Always null in this stub, with no way to turn dashes on; MPAndroidChart returns the effect
     * set through enableDashedLine.
     */
    public DashPathEffect getDashPathEffect() {
        return null;
    }

    public boolean isDashedLineEnabled() {
        return false;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /**
     * This stub ignores the index and uses one colour for every circle, unlike MPAndroidChart,
     * which picks from a list of circle colours by index.
     */
    public int getCircleColor(int index) {
        return circleColor;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    public float getCircleRadius() {
        return PromoHelper.dpToPx(circleRadius);
    }

    public void setDrawCubic(boolean cubic) {
        this.drawCubic = cubic;
    }

    public boolean isDrawCubic() {
        return drawCubic;
    }

    /**
     * Fixed at 0.2 in this stub; MPAndroidChart also starts at 0.2 but lets setCubicIntensity
     * change it.
     */
    public float getCubicIntensity() {
        return 0.2f;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public boolean isDrawFilled() {
        return drawFilled;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return PromoHelper.dpToPx(valueTextSize);
    }

    public void setDrawCircleHole(boolean hole) {
        this.drawCircleHole = hole;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setCircleHoleColor(int color) {
        this.circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public void setDrawCircles(boolean draw) {
        this.drawCircles = draw;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawValues(boolean draw) {
        this.drawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setHighlightCircleEnabled(boolean enabled) {
        this.highlightCircleEnabled = enabled;
    }

    public boolean isHighlightCircleEnabled() {
        return highlightCircleEnabled;
    }

    public boolean isDrawHighlightCircle() {
        return highlightCircleEnabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            return new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf(value);
                }
            };
        }
        return valueFormatter;
    }
}
