// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/** Base of a chart's data renderer: paints, the visible x-index window and the draw steps. */
public abstract class DataRenderer {
    protected ChartAnimator animator;
    protected ViewPortHandler viewPortHandler;
    protected Paint renderPaint;
    protected Paint highlightLinePaint;
    protected Paint valuePaint;
    protected int fromIndex;
    protected int toIndex;

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.animator = animator;
        this.viewPortHandler = viewPortHandler;
        renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderPaint.setStyle(Paint.Style.FILL);
        highlightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightLinePaint.setStyle(Paint.Style.STROKE);
        highlightLinePaint.setStrokeWidth(2f);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the visible x-index window, inclusive. */
    public void setVisibleRange(int fromIndex, int toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    /** Takes the data set's value text style. */
    protected void prepareDataSet(LineDataSet dataSet) {
        // Only the text size is taken; MPAndroidChart also applies the data set's value typeface.
        valuePaint.setTextSize(dataSet.getValueTextSize());
    }

    public abstract void initBuffers();

    public abstract void drawData(Canvas canvas);

    public abstract void drawValues(Canvas canvas);

    public abstract void drawExtras(Canvas canvas, List<String> xVals);

    public abstract void drawHighlighted(Canvas canvas, Highlight[] indices, List<String> xVals);

    public abstract void release();

    public abstract void drawCircles(Canvas canvas);

    public abstract void drawHighlightLine(Canvas canvas);
}
