// Stand-in for the line-chart library that WeightChart and the project's LineChartRenderer use (a
// modified MPAndroidChart 2.x): written from those callers; a working replacement that draws the line.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/** A view drawn over the chart at an entry, filled from that entry. */
public abstract class ChartMarkerView extends RelativeLayout {

    public ChartMarkerView(Context context, int layoutResource) {
        super(context);
        // Unlike MPAndroidChart's MarkerView, this neither measures nor lays out the view; the
        // chart does that before each draw.
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract void refreshContent(Entry e, int dataSetIndex);

    public abstract int getXOffset();

    public abstract int getYOffset();

    /** Draws the marker with its offsets applied to the point. */
    public void draw(Canvas canvas, float posX, float posY) {
        canvas.save();
        canvas.translate(posX + getXOffset(), posY + getYOffset());
        draw(canvas);
        canvas.restore();
    }
}
