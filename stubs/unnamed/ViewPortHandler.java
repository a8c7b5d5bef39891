// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.graphics.PointF;

/** The chart's size and the content area inside it where the data is drawn. */
public class ViewPortHandler {
    private float chartWidth;
    private float chartHeight;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float labelBottom;

    public void setDimens(float width, float height, float offsetLeft, float offsetTop, float offsetRight,
                          float offsetBottom, float labelHeight) {
        chartWidth = width;
        chartHeight = height;
        left = offsetLeft;
        top = offsetTop;
        right = width - offsetRight;
        bottom = height - offsetBottom;
        labelBottom = Math.min(height, bottom + labelHeight);
    }

    public float contentLeft() {
        return left;
    }

    public float offsetLeft() {
        return left;
    }

    public float getContentTop() {
        return top;
    }

    public float getContentRight() {
        return right;
    }

    public float getContentBottom() {
        return bottom;
    }

    public float contentWidth() {
        return right - left;
    }

    public float contentHeight() {
        return bottom - top;
    }

    /** Top edge of the plotted area, the far end of the vertical centre line. */
    public float getChartBottom() {
        return top;
    }

    /** Bottom of the x labels under the content. */
    public float getLabelBottom() {
        return labelBottom;
    }

    public PointF getContentCenter() {
        return new PointF((left + right) / 2f, (top + bottom) / 2f);
    }

    /**
     * Always 1 in this stub, since it has no zoom; MPAndroidChart returns the current horizontal
     * zoom factor.
     */
    public float getScaleX() {
        return 1f;
    }

    /** Not yet past the right edge. */
    public boolean isInBoundsRight(float x) {
        return x <= right + 1f;
    }

    /** Not left of the left edge. */
    public boolean isInBoundsLeft(float x) {
        return x >= left - 1f;
    }

    public boolean isInBoundsTop(float y) {
        return y >= top - 1f;
    }

    public boolean isInBoundsBottom(float y) {
        return y <= bottom + 1f;
    }

    public boolean isInBoundsY(float y) {
        return isInBoundsTop(y) && isInBoundsBottom(y);
    }

    public float getChartWidth() {
        return chartWidth;
    }

    public float getChartHeight() {
        return chartHeight;
    }
}
