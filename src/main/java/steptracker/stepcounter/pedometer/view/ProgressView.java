/*
 * Draws one thick arc that starts at the top of the view and runs clockwise for sweep degrees,
 * with round ends painted as filled circles by drawCapAt. The sweep is clamped to 10..350 degrees
 * when drawn. onMeasure caches width and height, which onDraw and drawCapAt use for their
 * geometry. One Paint is shared, so onDraw resets it to stroke mode before drawing the arc, and
 * drawCapAt switches it to fill mode.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jiu.bjjbstep.R;

public class ProgressView extends View {

    private int height;
    private int width;
    private Paint paint = new Paint(); // Variable to draw circle
    /**
     * Stroke width in dp; onDraw multiplies it by density.
     */
    private float strokeDp = 14, density;
    /**
     * Arc length in degrees, measured clockwise from the top.
     */
    private int sweep = 200;
    RectF arcBounds = new RectF();
    private int color;

    public ProgressView(Context context) {
        this(context, null);
        density = context.getResources().getDisplayMetrics().density;
        color = context.getResources().getColor(R.color.green);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        density = context.getResources().getDisplayMetrics().density;
        color = context.getResources().getColor(R.color.green);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        color = context.getResources().getColor(R.color.green);
    }

    /**
     * Places a dot as thick as the stroke on the arc's centerline, at angle degrees clockwise from
     * the top, taking the circle's center as (width/2, strokeWidth/2 + radius). At 0 degrees the
     * dot sits at (width/2, strokeWidth/2); at 90 degrees it sits at (width/2 + radius,
     * strokeWidth/2 + radius).
     */
    private void drawCapAt(Canvas canvas, float radius, float strokeWidth, int angle) {
        // Leaves the paint in fill mode; onDraw sets stroke mode again at the start of every draw.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        double sinA = Math.sin(Math.PI * angle / 180), cosA = Math.cos(Math.PI * angle / 180);
        double trailX = width / 2 + radius * sinA, trailY = strokeWidth / 2 + radius * (1 - cosA);

        canvas.drawCircle((float) trailX, (float) trailY, strokeWidth / 2, paint);
    }

    /**
     * Set arc
     *
     * @param strokeDp   line width in dp
     * @param sweepAngle arc angle
     */
    public void setArc(float strokeDp, int sweepAngle) {
        this.strokeDp = strokeDp;
        this.sweep = sweepAngle;
        invalidate(); // redraw with the new arc
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Example: 14 dp at density 2 gives a 28 px stroke, and in a 200 × 200 view the centerline
        // radius is 86.
        float stroke = strokeDp * density, radius = (Math.min(width, height) - stroke) / 2;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setPathEffect(null); // Remove effects
        paint.setColor(color);
        // Insetting by half the stroke keeps the whole stroke inside the view.
        arcBounds.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2);

        // Sweeps of 10 or less still draw a 10-degree arc with both caps.
        if (sweep <= 10) {
            canvas.drawArc(arcBounds, -90, 10, false, paint);
            drawCapAt(canvas, radius, stroke, 0);
            drawCapAt(canvas, radius, stroke, 10);
        } else if (sweep >= 350) {
            canvas.drawArc(arcBounds, -90, 350, false, paint);
            drawCapAt(canvas, radius, stroke, 0);
            drawCapAt(canvas, radius, stroke, 350);
        } else {
            if (sweep <= 270) {
                canvas.drawArc(arcBounds, -90, sweep, false, paint);
                drawCapAt(canvas, radius, stroke, 0);
            } else {
                // Above 270 degrees the arc begins 10 degrees past the top and the start cap moves
                // there. For example, sweep 300 draws from -80 for 290 degrees and ends at the
                // same point as a 300-degree sweep from -90.
                canvas.drawArc(arcBounds, -80, sweep - 10, false, paint);
                drawCapAt(canvas, radius, stroke, 10);
            }
            drawCapAt(canvas, radius, stroke, sweep);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We can't use getWidth() or getHeight() here. During the measuring
        // pass the view has not gotten its height and width properties settled
        // yet. So we use the widthMeasureSpec and heightMeasureSpec arguments
        // depending on the current layout mode
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Kept in fields because onDraw reads these instead of getWidth and getHeight.
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // This is an important step, we set the dimensions of the view using
        // the values we obtained
        setMeasuredDimension(width, height);
    }

}
