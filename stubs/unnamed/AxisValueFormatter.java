// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

public interface AxisValueFormatter {
    String getFormattedValue(float value);
}
