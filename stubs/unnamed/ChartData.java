// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import java.util.List;

/** A chart's x labels (one per x index), their weekday labels and its lines. */
public class ChartData {
    private final List<String> xLabels;
    private List<String> weekdayLabels;
    private LineData lineData = new LineData();

    public ChartData(List<String> xLabels) {
        this.xLabels = xLabels;
    }

    public List<String> getXLabels() {
        return xLabels;
    }

    public void setWeekdayLabels(List<String> labels) {
        this.weekdayLabels = labels;
    }

    public List<String> getWeekdayLabels() {
        return weekdayLabels;
    }

    public void setLineData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    /** The first line, or an empty one. */
    public LineDataSet getDataSet() {
        LineDataSet set = lineData.getDataSetByIndex(0);
        return set != null ? set : new LineDataSet(null, "");
    }
}
