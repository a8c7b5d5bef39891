// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A scrollable line chart: x is the label index, a window of visibleRange indices fills the
 * content area, the left axis gives the y range. The lines are drawn by LineChartRenderer.
 */
public class ChartView2 extends View implements ChartView3 {
    private ChartData data;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private final ChartAnimator animator = new ChartAnimator();
    private final LineChartRenderer renderer;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final ComponentBase legend = new ComponentBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "";
    private String description = "";
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.TRANSPARENT;
    private float textSize = 12f;
    private Typeface typeface;
    private boolean highlightLineEnabled = true;
    private ChartScrollListener scrollListener;
    private ChartMarkerView markerView;
    private float visibleRange = -1f;
    private float lowX;
    private float lastTouchX;
    private boolean dragging;

    public ChartView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        renderer = new LineChartRenderer(this, animator, viewPortHandler);
    }

    public void setData(ChartData data) {
        this.data = data;
        clampWindow();
        invalidate();
    }

    public ChartData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data == null ? null : data.getLineData();
    }

    private int labelCount() {
        return data == null || data.getXLabels() == null ? 0 : data.getXLabels().size();
    }

    private float windowSize() {
        float all = Math.max(1f, labelCount() - 1);
        return visibleRange > 0 ? Math.min(visibleRange, all) : all;
    }

    private void clampWindow() {
        lowX = Math.max(0f, Math.min(lowX, Math.max(0f, labelCount() - 1 - windowSize())));
    }

    public void setVisibleXRange(float range) {
        visibleRange = range;
        clampWindow();
        invalidate();
    }

    /** Scrolls so that x sits in the middle of the window, as far as the data reaches. */
    public void moveViewToX(float x) {
        // MPAndroidChart's moveViewToX instead puts the given x index at the left edge of the
        // window, not in its middle.
        lowX = x - windowSize() / 2f;
        clampWindow();
        invalidate();
    }

    public String getXLabel(int index) {
        List<String> labels = data == null ? null : data.getXLabels();
        return labels != null && index >= 0 && index < labels.size() ? labels.get(index) : "";
    }

    public float[] getMarkerPosition(Entry e, int dataSetIndex) {
        float[] pos = new float[]{e.getXIndex(), e.getValue() * animator.getPhaseY()};
        transformer.pointValuesToPixel(pos);
        return pos;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        // Every axis gets the same transformer, unlike MPAndroidChart, which keeps a separate
        // transformer for the left and the right axis.
        return transformer;
    }

    @Override
    public FillFormatter getFillFormatter() {
        return new FillFormatter() {
            @Override
            public float getFillLinePosition(LineDataSet dataSet, LineData data, float chartMaxY, float chartMinY) {
                // The fill always reaches down to the chart minimum, unlike MPAndroidChart's
                // default fill formatter, which fills to zero when the data set has values on both
                // sides of zero.
                return chartMinY;
            }
        };
    }

    @Override
    public float getYChartMax() {
        if (axisLeft.customMax != null) return axisLeft.customMax;
        float max = data == null ? 1f : data.getDataSet().getYMax();
        float min = getYChartMinRaw();
        return max + (max - min) * axisLeft.spaceTopPercent / 100f + (max == min ? 1f : 0f);
    }

    private float getYChartMinRaw() {
        if (axisLeft.customMin != null) return axisLeft.customMin;
        float min = data == null ? 0f : data.getDataSet().getYMin();
        return axisLeft.startAtZero ? Math.min(0f, min) : min;
    }

    @Override
    public float getYChartMin() {
        return getYChartMinRaw();
    }

    @Override
    public float getXChartMax() {
        return Math.max(0, labelCount() - 1);
    }

    @Override
    public float getXChartMin() {
        return 0f;
    }

    @Override
    public int getMaxVisibleCount() {
        return 100;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is never drawn in this stub, whatever its settings, unlike MPAndroidChart,
     * which draws it while it is enabled.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * The legend is never drawn here, whatever its settings, though MPAndroidChart draws it while
     * it is enabled.
     */
    public ComponentBase getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /**
     * Ignored, since this stub has no zooming at all, while MPAndroidChart turns double-tap zoom
     * on or off here.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Ignored as well; in MPAndroidChart this turns pinch and axis scaling on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMarkerView(ChartMarkerView markerView) {
        this.markerView = markerView;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDrawScrollXHighlightLine(boolean enabled) {
        highlightLineEnabled = enabled;
    }

    public boolean isHighlightLineEnabled() {
        return highlightLineEnabled;
    }

    public void setOnChartScrollListener(ChartScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || viewPortHandler.contentWidth() <= 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                if (!dragging && scrollListener != null) scrollListener.onTouchScrollStart();
                dragging = true;
                lastTouchX = event.getX();
                lowX -= dx * windowSize() / viewPortHandler.contentWidth();
                clampWindow();
                if (scrollListener != null) {
                    if (dx > 0) scrollListener.onScrollLeft();
                    else if (dx < 0) scrollListener.onScrollRight();
                }
                invalidate();
                return true;
            // A tap highlights nothing here, unlike MPAndroidChart, where a tap highlights the
            // nearest value.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTypeface(typeface);
        LineData lines = getLineData();
        if (lines == null || lines.getEntryCount() == 0) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(PromoHelper.dpToPx(textSize));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float yMin = getYChartMin();
        float yMax = getYChartMax();

        paint.setTextSize(axisLeft.getTextSize());
        paint.setTypeface(axisLeft.getTypeface());
        float left = 0f;
        if (axisLeft.isEnabled()) {
            for (int i = 0; i < axisLeft.getLabelCount(); i++) {
                float v = yMin + (yMax - yMin) * i / Math.max(1, axisLeft.getLabelCount() - 1);
                left = Math.max(left, paint.measureText(axisLeft.format(v)));
            }
            left += PromoHelper.dpToPx(8);
        }
        paint.setTextSize(xAxis.getTextSize());
        float labelHeight = PromoHelper.getFontHeight(paint, "Q") + PromoHelper.dpToPx(8);
        float top = xAxis.position == XAxis.XAxisPosition.BOTH_SIDED ? labelHeight : PromoHelper.dpToPx(8);
        float right = PromoHelper.dpToPx(8);
        viewPortHandler.setDimens(getWidth(), getHeight(), left, top, right, labelHeight, labelHeight);
        transformer.prepare(lowX, windowSize(), yMin, yMax - yMin);

        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(viewPortHandler.contentLeft(), viewPortHandler.getContentTop(),
                    viewPortHandler.getContentRight(), viewPortHandler.getContentBottom(), paint);
        }
        drawYAxis(canvas, yMin, yMax);
        drawXLabels(canvas);

        renderer.setVisibleRange(0, (int) getXChartMax());
        renderer.initBuffers();
        canvas.save();
        canvas.clipRect(viewPortHandler.contentLeft(), viewPortHandler.getContentTop(),
                viewPortHandler.getContentRight(), viewPortHandler.getContentBottom());
        renderer.drawData(canvas);
        renderer.drawCircles(canvas);
        renderer.drawValues(canvas);
        canvas.restore();
        if (highlightLineEnabled) {
            renderer.drawHighlightLine(canvas);
            renderer.drawExtras(canvas, data.getXLabels());
        }
        if (description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - right, getHeight() - PromoHelper.dpToPx(2), paint);
        }
        drawMarker(canvas);
    }

    private void drawYAxis(Canvas canvas, float yMin, float yMax) {
        paint.setTextSize(axisLeft.getTextSize());
        paint.setTypeface(axisLeft.getTypeface());
        paint.setTextAlign(Paint.Align.RIGHT);
        int count = Math.max(2, axisLeft.getLabelCount());
        for (int i = 0; i < count; i++) {
            float v = yMin + (yMax - yMin) * i / (count - 1);
            float[] p = new float[]{lowX, v};
            transformer.pointValuesToPixel(p);
            if (axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                paint.setStrokeWidth(PromoHelper.dpToPx(axisLeft.gridLineWidth));
                canvas.drawLine(viewPortHandler.contentLeft(), p[1], viewPortHandler.getContentRight(), p[1], paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.textColor);
                canvas.drawText(axisLeft.format(v), viewPortHandler.contentLeft() - PromoHelper.dpToPx(4),
                        p[1] + PromoHelper.getFontHeight(paint, "Q") / 2f, paint);
            }
        }
    }

    /**
     * No vertical grid lines and no axis lines are drawn, unlike MPAndroidChart, which draws them
     * while they are enabled.
     */
    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        paint.setTextSize(xAxis.getTextSize());
        paint.setTypeface(xAxis.getTypeface());
        paint.setColor(xAxis.textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = data.getXLabels();
        List<String> topLabels = data.getWeekdayLabels();
        int step = Math.max(1, (int) Math.ceil(windowSize() / Math.max(1, xAxis.getLabelCount())));
        float fontHeight = PromoHelper.getFontHeight(paint, "Q");
        for (int i = 0; i < labels.size(); i += step) {
            float[] p = new float[]{i, 0};
            transformer.pointValuesToPixel(p);
            if (p[0] < viewPortHandler.contentLeft() - 1 || p[0] > viewPortHandler.getContentRight() + 1) continue;
            canvas.drawText(labels.get(i), p[0], viewPortHandler.getContentBottom() + fontHeight + PromoHelper.dpToPx(4), paint);
            if (xAxis.position == XAxis.XAxisPosition.BOTH_SIDED && topLabels != null && i < topLabels.size()) {
                canvas.drawText(topLabels.get(i), p[0], viewPortHandler.getContentTop() - PromoHelper.dpToPx(4), paint);
            }
        }
    }

    /** The marker shows the entry nearest to the middle of the window. */
    private void drawMarker(Canvas canvas) {
        LineDataSet set = data.getLineData().getDataSetByIndex(0);
        if (markerView == null || set == null) return;
        // MPAndroidChart draws the marker only at values highlighted by a tap, never at the middle
        // of the window.
        Entry e = set.getEntryForIndex(Math.round(lowX + windowSize() / 2f));
        if (e == null || e.getXIndex() < lowX - 0.5f || e.getXIndex() > lowX + windowSize() + 0.5f) return;
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        markerView.measure(spec, spec);
        markerView.refreshContent(e, 0);
        markerView.measure(spec, spec);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        float[] pos = getMarkerPosition(e, 0);
        markerView.draw(canvas, pos[0], pos[1]);
    }
}
