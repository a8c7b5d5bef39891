/*
 * Draws a looping loading indicator: a faint filled disc of innerRadius with two white rings that
 * widen outward toward outerRadius while they fade. start() seeds the ring start times and enters
 * a self-rescheduling loop in which run() invalidates about every 16 ms. Each draw() asks
 * getRingProgress for every ring's phase in a 3000 ms cycle. finishCycle() sets stopRequested so
 * that rings freeze at the end of their current cycle, and draw() calls stop() once no ring is
 * mid-cycle. A start() issued while that stop is pending makes draw() restart the animation
 * instead of leaving it stopped.
 */
package steptracker.stepcounter.pedometer.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public class LoadingDrawable extends Drawable implements Animatable, Runnable {
    /**
     * One start time per ring, in animation-clock milliseconds; getRingProgress moves these
     * forward by whole cycles.
     */
    private long[] startTimes = new long[2];
    private boolean running = false;
    private boolean stopRequested = false;
    /**
     * Set by start() while a stop is pending, so that draw() restarts once the cycle ends;
     * finishCycle() and stop() clear it.
     */
    private boolean restartRequested = false;

    private float outerRadius;
    private float innerRadius;

    private Paint ringPaint;
    private Paint fillPaint;

    public LoadingDrawable(float outerRadius, float innerRadius) {
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xffffffff);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xffffffff);
        fillPaint.setAlpha(0x0a);
    }

    /**
     * Returns the ring's phase in the 3000 ms cycle: 0 when not running, -1 for an index outside
     * startTimes, otherwise elapsed/3000, which is negative before the ring's first start.
     * Example: 4500 ms elapsed gives 1.5, so the loop moves the start 3000 ms later and returns
     * 0.5.
     */
    private float getRingProgress(int index) {
        if (isRunning()) {
            if (index < startTimes.length && index >= 0) {
                float interval = 3000.0f;
                long current = AnimationUtils.currentAnimationTimeMillis();
                float progress = (current - startTimes[index]) / interval;

                while (progress > 1.0f) {
                    if (stopRequested) {
                        // marking the ring to be finished cycle
                        startTimes[index] = (long) (current - interval);
                        // Pinning the start one interval back makes later calls compute exactly
                        // 1.0, which the loop does not wrap, so the ring stays at its finished
                        // state.
                        return 1.0f;
                    }
                    progress -= 1.0f;
                    startTimes[index] += interval;
                }

                return progress;
            } else {
                return -1.0f;
            }
        } else {
            return 0.0f;
        }
    }

    /**
     * Ask the drawable to finish current cycle and stop,
     * it may not finished immediately.
     */
    public void finishCycle() {
        restartRequested = false;
        if (isRunning()) {
            stopRequested = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (startTimes == null) {
            return;
        }

        Rect bounds = getBounds();
        float cx = bounds.centerX();
        float cy = bounds.centerY();

        canvas.drawCircle(cx, cy, innerRadius, fillPaint);
        if (running) {
            // Starts true only while stopping. Any ring still below 1.0 clears it, but a ring not
            // yet started (negative phase) does not hold the cycle open.
            boolean bCycleFinished = stopRequested;
            for (int i = 0; i < startTimes.length; i++) {
                float status = getRingProgress(i);
                if (status < 0f) {
                    // invalid ring
                    continue;
                } else if (status < 1.0f) {
                    // this ring is not finished
                    bCycleFinished = false;
                } else if (stopRequested) {
                    // this ring is finished yet stopRequested
                    continue;
                }
                // Alpha falls as 1 - s²: at s = 0.5 the ring alpha is 0x1a × 0.75, truncated to
                // 19; at s = 1.0 it is 0.
                float alpha = -status * status + 1.0f;
                ringPaint.setAlpha((int) (0x1a * alpha));
                float ringWidth = status * (outerRadius - innerRadius);
                ringPaint.setStrokeWidth(ringWidth);
                // Centering the stroke at innerRadius + width/2 keeps its inner edge on
                // innerRadius and puts its outer edge at innerRadius + width, which reaches
                // outerRadius at s = 1.
                canvas.drawCircle(cx, cy, innerRadius + ringWidth / 2, ringPaint);
            }

            if (bCycleFinished) {
                // Read before stop(), because stop() clears restartRequested.
                boolean bRestart = restartRequested;
                stop();
                if (bRestart) {
                    start();
                }
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {

        // Diameter truncated to int; all four size methods return the same value.
        return (int) (outerRadius * 2);
    }

    @Override
    public int getIntrinsicWidth() {

        return (int) (outerRadius * 2);
    }

    @Override
    public int getMinimumHeight() {

        return (int) (outerRadius * 2);
    }

    @Override
    public int getMinimumWidth() {

        return (int) (outerRadius * 2);
    }

    @Override
    public int getOpacity() {

        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {

        return running;
    }

    @Override
    public void run() {
        // Redraws, then reposts itself 16 ms ahead, so frames continue until stop() unschedules
        // it.
        invalidateSelf();
        scheduleSelf(this, AnimationUtils.currentAnimationTimeMillis() + 16);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (ringPaint != null) {
            ringPaint.setColorFilter(cf);
        }
    }

    @Override
    public void start() {
        // Calling start() during a pending finishCycle() does not cancel the stop; it only
        // requests a restart once the cycle ends.
        restartRequested = stopRequested;
        if (!isRunning()) {
            running = true;
            long timeNow = AnimationUtils.currentAnimationTimeMillis();
            for (int i = 0; i < startTimes.length; i++) {
                // Ring i starts i × 1200 ms later: ring 0 starts now and ring 1 after 1200 ms.
                startTimes[i] = timeNow + (int) (i * 0.8f * 1500.0f);
            }
            run();
        }
    }

    @Override
    public void stop() {
        // Clears both requests even when not running, so a later start() begins fresh.
        stopRequested = false;
        restartRequested = false;
        if (isRunning()) {
            unscheduleSelf(this);
            running = false;
            invalidateSelf();
        }
    }
}
