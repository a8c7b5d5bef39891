/*
 * Frame layout that draws a rounded-rectangle border track and, over it, a wider progress stroke
 * that starts just left of the top center and runs clockwise as progressPercent goes from 0 to 1.
 * onDraw splits the border into five segments and stores each one's share of the total in
 * segmentFractions. segmentProgress turns the overall progress into the part of each segment to
 * draw. setProgressPercent only stores the value, so a redraw has to come from elsewhere.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProgressRectFrameLayout extends FrameLayout {
    private int progressColor;
    private int trackColor;
    /**
     * Progress stroke width in dp; the border path is inset by half of it so the wide stroke stays
     * inside the view.
     */
    private int outerSizeDp = 13;
    private int strokeWidthDp = 3;
    private int cornerRadiusDp = 6;
    private float progressPercent = 0;
    private final float density;
    /**
     * 13 / 4 in integer arithmetic, so 3 dp: the progress starts this far left of the top center.
     */
    private int innerOffsetDp = outerSizeDp / 4;
    private Path outerPath = new Path();
    private Path progressPath = new Path();
    private Paint paint = new Paint();
    /**
     * Share of the perimeter for each of the five progress segments, refilled on every draw.
     */
    float [] segmentFractions = new float[5];
    PathEffect cornerEffect;

    public ProgressRectFrameLayout(Context ctx) {
        this(ctx, null);
    }

    public ProgressRectFrameLayout(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public ProgressRectFrameLayout(Context ctx, AttributeSet attrs, int defIndex) {
        super(ctx, attrs, defIndex);
        density = ctx.getResources().getDisplayMetrics().density;
        progressColor = Color.parseColor("#FFFFFF");
        trackColor = Color.parseColor("#16ffffff");
        // Rounds the corners of both paths with a 6 dp radius.
        cornerEffect = new CornerPathEffect(cornerRadiusDp * density);
        setWillNotDraw(false);
    }

    // fraction (0..1) of the given border segment covered by the total progress
    private float segmentProgress(float total, int index) {
        if (index < 0 || index >= segmentFractions.length) {
            return 0;
        }
        // Subtracts the shares of all earlier segments, leaving the progress still available for
        // this one. Example with a 300 x 100 frame (shares 0.1875, 0.125, 0.375, 0.125, 0.1875)
        // and progress 0.4: segments 0 and 1 are full, segment 2 gets 0.0875 / 0.375, about 0.23,
        // and the rest get 0.
        for (int i = 1; i < index + 1; i++) {
            total -= segmentFractions[i - 1];
        }
        if (total > segmentFractions[index]) {
            return 1;
        }
        if (total > 0) {
            return total / segmentFractions[index];
        }
        return 0;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int frameWidth = canvas.getWidth();
        int frameHeight = canvas.getHeight();
        // Each share is an edge length over the perimeter 2(w + h); together they sum to 1 (w/4 +
        // h/2 + w/2 + h/2 + w/4 over w + h), so a progress of 1 closes the loop.
        segmentFractions[0] = (frameWidth / 4.0f) / (frameWidth + frameHeight);
        segmentFractions[1] = (frameHeight / 2.0f) / (frameWidth + frameHeight);
        segmentFractions[2] = segmentFractions[0] * 2;
        segmentFractions[3] = segmentFractions[1];
        segmentFractions[4] = segmentFractions[0];
        float outerSize = outerSizeDp * density;
        float innerOffset = innerOffsetDp * density;

        outerPath.reset();
        progressPath.reset();
        outerPath.moveTo(outerSize / 2, outerSize / 2);
        outerPath.rLineTo(frameWidth - outerSize, 0);
        outerPath.rLineTo(0, frameHeight - outerSize);
        outerPath.rLineTo( outerSize - frameWidth, 0);
        outerPath.close();
        // Progress runs clockwise: right half of the top, right side, bottom, left side, then back
        // along the top.
        progressPath.moveTo(frameWidth / 2 - innerOffset, outerSize / 2);
        float pp = segmentProgress(progressPercent , 0);
        progressPath.rLineTo((frameWidth / 2 + innerOffset - outerSize / 2) * pp, 0);
        pp = segmentProgress(progressPercent , 1);
        progressPath.rLineTo(0, ((frameHeight - outerSize)) * pp);
        pp = segmentProgress(progressPercent , 2);
        progressPath.rLineTo(((outerSize - frameWidth)) * pp, 0);
        pp = segmentProgress(progressPercent , 3);
        progressPath.rLineTo(0, (outerSize - frameHeight) * pp);
        pp = segmentProgress(progressPercent , 4);
        progressPath.rLineTo((frameWidth / 2 + innerOffset - outerSize) * pp, 0);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(cornerEffect);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthDp * density);
        // Thin track first, then the wider progress stroke on top of it.
        paint.setColor(trackColor);

        canvas.drawPath(outerPath, paint);
        paint.setStrokeWidth(outerSize);
        paint.setColor(progressColor);
        canvas.drawPath(progressPath, paint);
    }

    public void setProgressColor(int color) {
        // Redraws only when the color actually changes.
        if (color != progressColor) {
            progressColor = color;
            postInvalidate();
        }
    }

    public void setProgressPercent(float p) {
        // Does not invalidate; the value appears on the next draw.
        progressPercent = p;
    }
}
