// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

/** What a line renderer reads from its chart. */
public interface ChartView3 {
    interface FillFormatter {
        float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY, float chartMinY);
    }

    LineData getLineData();

    Transformer getTransformer(YAxis.AxisDependency axis);

    FillFormatter getFillFormatter();

    float getYChartMax();

    float getYChartMin();

    float getXChartMax();

    float getXChartMin();

    int getMaxVisibleCount();
}
