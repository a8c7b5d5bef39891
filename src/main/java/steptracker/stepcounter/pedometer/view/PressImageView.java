/*
 * Image view that clicks only after a hold: pressing grows a ring clockwise from the top, and the
 * click fires if the finger lifts once the ring is complete. onTouchEvent sets a signed step in
 * speed and posts the view itself as a Runnable. run then advances sweepAngle every 30 ms until it
 * lands on 0 or 360, and onDraw strokes the arc.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PressImageView extends AppCompatImageView implements Runnable {
    /**
     * Degrees of ring shown, from 0 to 360; every step is a multiple of 10, so filling lands
     * exactly on 360 and a rewind past 0 is clamped back to 0.
     */
    private int sweepAngle = 0;
    /**
     * Degrees per 30 ms frame: 10 while filling, so a full ring takes 36 frames (about 1.1 s), -20
     * or -10 while rewinding, and 0 when idle.
     */
    private int speed = 0;
    private float density;
    RectF arcBounds = new RectF();
    private int ringColor;
    private float ringWidth;
    private Paint ringPaint = new Paint();

    public PressImageView(Context context) {
        this(context, null);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        ringColor = Color.WHITE;
        ringWidth = 5.0f;
    }

    private void setSweep(int sweep) {
        this.sweepAngle = sweep;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = canvas.getWidth();
        float h = canvas.getHeight();

        float ringWidth = this.ringWidth * density;
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setPathEffect(null);
        ringPaint.setColor(ringColor);

        // Inset by half the stroke so the ring stays inside the view.
        arcBounds.set(ringWidth / 2, ringWidth / 2, w - ringWidth / 2, h - ringWidth / 2);
        // -90 starts at twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, ringPaint);
    }


    // holding the press fills the ring; releasing on a full ring performs the click
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                speed = 10;
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the view while filling rewinds the ring; once it is full speed is 0, so
                // leaving no longer rewinds it.
                if (speed > 0 && (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight())) {
                    speed = -20;
                } else {
                    // Any other move changes nothing and posts no frame.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The click fires only on a full ring. Either way the ring then rewinds, so the
                // next click needs a full hold again.
                if (sweepAngle == 360) {
                    performClick();
                }
                speed = -20;
                break;
            case MotionEvent.ACTION_CANCEL:
                speed = -10;
                break;
            default:
                return true;
        }
        // Removing first keeps a single animation loop running.
        removeCallbacks(this);
        post(this);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The ring starts empty whenever visibility changes.
        sweepAngle = 0;
    }

    @Override
    public void run() {
        if (this.speed != 0) {
            // Keeps looping while the ring is partial or still has room to move in the current
            // direction.
            if (
                   (sweepAngle > 0 && sweepAngle < 360)
                || (sweepAngle == 0 && speed > 0)
                || (sweepAngle == 360 && speed < 0)) {
                postDelayed(this, 30);
            } else {
                if (sweepAngle < 0) {
                    sweepAngle = 0;
                } else if (sweepAngle > 360) {
                    sweepAngle = 360;
                }
                speed = 0;
            }
            // Shows the current angle and then advances it, so the stored value runs one step
            // ahead while animating.
            setSweep(sweepAngle);
            sweepAngle = sweepAngle + speed;
        }
    }

    public void setRingColorResId(int resId) {
        // Resolves a color resource; it shows on the next draw.
        this.ringColor = ContextCompat.getColor(getContext(), resId);
    }

    public void setRingWidth(float width) {
        // Width in dp; onDraw multiplies it by density.
        this.ringWidth = width;
    }
}
