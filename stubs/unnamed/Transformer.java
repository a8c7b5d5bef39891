// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

/** Maps values (x index, y) to pixels in the content area and back. */
public class Transformer {
    private final ViewPortHandler handler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler handler) {
        this.handler = handler;
    }

    /** The x window [xMin, xMin + xRange] and y window [yMin, yMin + yRange] fill the content. */
    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange > 0 ? xRange : 1f;
        this.yMin = yMin;
        this.yRange = yRange > 0 ? yRange : 1f;
    }

    private float scaleX() {
        return handler.contentWidth() / xRange;
    }

    private float scaleY() {
        return handler.contentHeight() / yRange;
    }

    /**
     * Only the window from prepare applies here; MPAndroidChart also passes the points through the
     * viewport's zoom and pan matrix.
     */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = handler.contentLeft() + (pts[i] - xMin) * scaleX();
            pts[i + 1] = handler.getContentBottom() - (pts[i + 1] - yMin) * scaleY();
        }
    }

    public void pixelsToValue(float[] pixels) {
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            pixels[i] = (pixels[i] - handler.contentLeft()) / scaleX() + xMin;
            pixels[i + 1] = (handler.getContentBottom() - pixels[i + 1]) / scaleY() + yMin;
        }
    }

    public void pathValueToPixel(Path path) {
        Matrix m = new Matrix();
        m.setTranslate(-xMin, -yMin);
        m.postScale(scaleX(), -scaleY());
        m.postTranslate(handler.contentLeft(), handler.getContentBottom());
        path.transform(m);
    }

    public float[] generateTransformedValuesLine(List<Entry> entries, float phaseX, float phaseY, int from, int to) {
        int count = Math.max(0, Math.min((int) Math.ceil((to - from) * phaseX), entries.size() - from));
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = entries.get(from + i);
            pts[i * 2] = e.getXIndex();
            pts[i * 2 + 1] = e.getValue() * phaseY;
        }
        pointValuesToPixel(pts);
        return pts;
    }
}
