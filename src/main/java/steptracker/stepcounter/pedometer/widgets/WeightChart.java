/*
 * Weight chart built on ChartView2. Setup turns off the legend, zoom and right axis, styles both
 * axes, and installs a marker showing the weight, unit and date of a highlighted entry. setData
 * first fits the left axis range from AxisUtils values and picks a scroll position, then passes
 * the data to the superclass. The scroll keeps the label at the chart's centre in view when new
 * data replaces old, or jumps to the last entry on first load. The chart listens to its own scroll
 * events but takes no action on them.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;

import unnamed.AxisUtils;
import unnamed.AxisValueFormatter;
import unnamed.ChartData;
import unnamed.ChartMarkerView;
import unnamed.ChartScrollListener;
import unnamed.ChartView2;
import unnamed.Entry;
import unnamed.XAxis;
import unnamed.YAxis;

public class WeightChart extends ChartView2 implements ChartScrollListener {


    public WeightChart(Context context) {
        this(context, null);
    }

    public WeightChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeightChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupChart(context);
    }

    private void setupChart(final Context context) {
        /** Legend **/
        getLegend().setEnabled(false);
        setNoDataText(context.getString(R.string.drive_loading));
        setDrawGridBackground(true);
        setDoubleTapToZoomEnabled(false);
        setGridBackgroundColor(Color.TRANSPARENT);
        setScaleEnabled(false);
        setDescription("");
        setMarkerView(new WeightMarkerView(this, context));
        setTextSize(12f);
        setTypeface(TypefaceCache.getInstance().getRobotoRegular());
        setDrawScrollXHighlightLine(false);
        setOnChartScrollListener(this);

        /** Y Axis **/
        getAxisRight().setEnabled(false);
        YAxis leftAxis = getAxisLeft();
        // Whole values print with no decimals. Other values are truncated, not rounded, to one
        // decimal, e.g. 72.46 gives 72.4 and -0.15 gives -0.1.
        leftAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int showValue = Math.round(value);
                if (showValue == value) {
                    return String.valueOf(showValue);
                } else {
                    return String.valueOf(((int) (value * 10)) / (float) 10);
                }
            }
        });
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setGridColor(getResources().getColor(R.color.gray_3));
        // The range is not forced to start at zero; adjustAxisRange sets both ends.
        leftAxis.setStartAtZero(false);
        leftAxis.setLabelCount(5);
        leftAxis.setSpaceTop(3f);
        leftAxis.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
        leftAxis.setTextColor(getResources().getColor(R.color.white_50));
        leftAxis.setTextSize(12f);
        leftAxis.setGridLineWidth(1f);

        /** X Axis **/
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        xAxis.setTextSize(12f);
        xAxis.setLabelCount(6);
        xAxis.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
        xAxis.setTextColor(getResources().getColor(R.color.white_50));
        xAxis.setAxisLineColor(getResources().getColor(R.color.gray_3));
    }

    /**
     * Popup for the highlighted entry. refreshContent fills the texts and computes the x and y
     * offsets and the pointer guideline. draw then paints at the stored point position.
     */
    public static class WeightMarkerView extends ChartMarkerView {
        android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
        private Context context;
        private steptracker.stepcounter.pedometer.widgets.WeightChart chart;
        /**
         * Pixel position of the highlighted entry, from getMarkerPosition in refreshContent. draw
         * uses it instead of its own posX and posY.
         */
        private float[] offsets;
        private TextView weightText;
        private TextView unitText;
        private TextView dateText;
        private ImageView pointerUpView;
        private ImageView pointerDownView;

        private ConstraintLayout rootLayout;
        /**
         * 6 dp vertical distance between marker and point. Together with the 5 dp gap, it is also
         * the edge margin at which the marker is suppressed.
         */
        private int pointerOffsetPx;
        private int pointerGapPx;

        /**
         * Measured width captured in refreshContent. draw compares it with the current width to
         * tell whether layout has caught up.
         */
        private int markerWidth;
        private int xOffsetPx;
        private int yOffsetPx;

        public WeightMarkerView(steptracker.stepcounter.pedometer.widgets.WeightChart chart,
                                Context context) {
            super(context, R.layout.weight_marker);
            this.context = context;
            this.chart = chart;

            pointerOffsetPx = DensityUtils.dpToPx(6f, context);
            pointerGapPx = DensityUtils.dpToPx(5f, context);

            rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
            weightText = (TextView) rootLayout.findViewById(R.id.tv_weight);
            unitText = (TextView) rootLayout.findViewById(R.id.tv_unit);
            dateText = (TextView) rootLayout.findViewById(R.id.tv_date);
            pointerUpView = (ImageView) rootLayout.findViewById(R.id.iv_pointer_up);
            pointerDownView = (ImageView) rootLayout.findViewById(R.id.iv_pointer_down);
        }

        @Override
        public void draw(Canvas canvas, float posX, float posY) {
            // A mismatch, including before the first measure, triggers postInvalidate so the next
            // frame draws with fresh offsets.
            if (markerWidth != getMeasuredWidth()) {
                // Children views are not laid out yet, skip this round for drawing.
                chart.postInvalidate();
                return;
            }

            // Draws only when xOffsetPx is negative. A point within pointerOffsetPx + pointerGapPx
            // of either edge, or a zero-width marker, yields offset 0 and nothing is drawn.
            if (xOffsetPx < 0) {
                super.draw(canvas, offsets[0], offsets[1]);
            }
        }

        @Override
        public void refreshContent(Entry e, int dataSetIndex) {
            weightText.setText(AchievementUtils.formatValue(e.getValue()));
            // Unit type 0 means kilograms; any other value means pounds.
            if (AchievementUtils.getWeightUnitType(context) == 0) {
                unitText.setText(R.string.unit_kg);
            } else {
                unitText.setText(R.string.unit_lbs);
            }
            dateText.setText(chart.getXLabel(e.getXIndex()));

            offsets = chart.getMarkerPosition(e, dataSetIndex);
            markerWidth = getMeasuredWidth();
            // By default the marker is centred on the point, e.g. width 200 gives offset -100.
            xOffsetPx = -markerWidth / 2;
            float viewPortOffsetLeft = chart.getViewPortHandler().contentLeft();

            // Near the left edge the marker starts at the content edge. For example, with content
            // left 40, point x 90 and width 200: 50 < 100, so the offset is -50.
            if (offsets[0] - viewPortOffsetLeft < markerWidth / 2) {
                // Point would go out of left boundary.

                if (offsets[0] - viewPortOffsetLeft < pointerOffsetPx + pointerGapPx) {

                    xOffsetPx = 0;
                } else {
                    xOffsetPx = (int) -(offsets[0] - viewPortOffsetLeft);
                }
            } else if (offsets[0] + markerWidth / 2 >= chart.getWidth()) {
                // Point would go out of right boundary.

                if (offsets[0] + pointerOffsetPx + pointerGapPx >= chart.getWidth()) {
                    xOffsetPx = 0;
                } else {
                    // Near the right edge the marker is pulled left so its right side meets the
                    // chart width. For example, chart 1000, point 950 and width 200 give an offset
                    // of 1000−950−200 = −150.
                    xOffsetPx = (int) (chart.getWidth() - offsets[0] - markerWidth);
                }
            }

            // Recalculate.
            android.support.constraint.ConstraintSet cs = constraintSet;
            // The field ConstraintSet is reused and re-cloned from the marker layout on every
            // refresh.
            cs.clone(rootLayout);
            // Update arrow.
            if (offsets[1] > chart.getHeight() / 2) {
                // A point in the lower half shows the down pointer and puts the marker above it
                // (−height − pointerOffsetPx). Otherwise the up pointer shows and the marker sits
                // pointerOffsetPx below. The height comes from the previous layout pass.
                cs.setVisibility(R.id.iv_pointer_up, View.GONE);
                cs.setVisibility(R.id.iv_pointer_down, View.VISIBLE);
                // Y offset in pixels.
                yOffsetPx = -getHeight() - pointerOffsetPx;
            } else {
                cs.setVisibility(R.id.iv_pointer_up, View.VISIBLE);
                cs.setVisibility(R.id.iv_pointer_down, View.GONE);
                yOffsetPx = pointerOffsetPx;
            }

            // The guideline sits at −xOffsetPx from the marker's left edge, which is the point's x
            // inside the marker; e.g. offset −150 puts it at 150.
            cs.setGuidelineBegin(R.id.gl_marker, -xOffsetPx);

            cs.applyTo(rootLayout);
        }

        @Override
        public int getXOffset() {
            // default X offset is negative half of width
            return xOffsetPx;
        }

        @Override
        public int getYOffset() {
            return yOffsetPx;
        }


    }

    /**
     * The four ChartScrollListener callbacks are empty; the chart registers itself in setupChart.
     */
    @Override
    public void onScrollLeft() {

    }

    @Override
    public void onScrollRight() {

    }

    @Override
    public void onTouchScrollStart() {

    }

    @Override
    public void onFlingScrollStart() {

    }

    @Override
    public void setData(ChartData data) {
        // This runs before super.setData, so highlightLastMatch still sees the old data through
        // getData().
        adjustAxisRange(data);
        highlightLastMatch(data);
        super.setData(data);
    }

    /**
     * Sets the left axis range from the computed axis values.
     *
     * @param data
     */
    public void adjustAxisRange(ChartData data) {
        // The axis min and max become the first and last values computed for the data set's y
        // range and the axis label count (5 from setup).
        YAxis leftAxis = getAxisLeft();
        List<Double> fromCard = AxisUtils.computeAxisValues(data.getDataSet().getYMin(), data.getDataSet().getYMax(),
                leftAxis.getLabelCount());
        float maxRange = fromCard.get(fromCard.size() - 1).floatValue();
        float minRange = fromCard.get(0).floatValue();
        leftAxis.setAxisMaxValue(maxRange);
        leftAxis.setAxisMinValue(minRange);
    }

    public void highlightLastMatch(ChartData newData) {
        // The pixel at the chart's horizontal centre is converted to an x index on the old data,
        // and that index's label is looked up. The view then scrolls to where the same label last
        // appears in the new data. On first load it goes to the last entry instead. Missing
        // labels, an index that is negative or past the end, or a label missing from the new data
        // leave the view where it is.
        List<String> newLabels = newData.getXLabels();
        if (newLabels == null) {
            return;
        }

        ChartData previousData = getData();
        if (previousData == null) {
            moveViewToX((float) newLabels.size() - 1);
            return;
        }

        List<String> previousLabels = previousData.getXLabels();
        if (previousLabels == null) {
            return;
        }

        float[] point = new float[]{getWidth() / 2 - getViewPortHandler().offsetLeft(), 0};
        getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(point);
        if (point[0] < 0) return;

        // Find the index, which matches label, of point.
        int posS = Math.round(point[0]);
        if (posS >= previousLabels.size()) {
            return;
        }
        String posOfTenS = previousLabels.get(posS);
        int indexOfTenS = newLabels.lastIndexOf(posOfTenS);
        if (indexOfTenS < 0) {
            return;
        }

        moveViewToX((float) indexOfTenS);
    }
}
