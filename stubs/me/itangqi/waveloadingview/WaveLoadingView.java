// Stand-in for the WaveLoadingView library (a working replacement in stubs/): a circle filled with
// a wave up to the progress level; the wave moves while its animation runs.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    /** Water level, 0 to 1. */
    private float level;
    /** Horizontal phase of the wave, 0 to 1. */
    private float shift;
    private ValueAnimator waveAnimator;
    private ValueAnimator levelAnimator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveColor(Color.rgb(0x4c, 0xaf, 0x50));
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        emptyPaint.setColor(color);
        emptyPaint.setAlpha(0x40);
        invalidate();
    }

    /** Progress 0 to 100; Boolean.TRUE animates the level to it, false or null sets it at once. */
    public void setProgressValue(int progress, Boolean animate) {
        float target = Math.max(0, Math.min(100, progress)) / 100f;
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
        if (Boolean.TRUE.equals(animate)) {
            levelAnimator = ValueAnimator.ofFloat(level, target);
            levelAnimator.setDuration(1000L);
            levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    level = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            levelAnimator.start();
        } else {
            level = target;
            invalidate();
        }
    }

    public void startAnimation() {
        if (waveAnimator != null) {
            return;
        }
        waveAnimator = ValueAnimator.ofFloat(0f, 1f);
        waveAnimator.setDuration(1500L);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        waveAnimator.start();
    }

    public void endAnimation() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        endAnimation();
        if (levelAnimator != null) {
            levelAnimator.cancel();
            levelAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        if (r <= 0) {
            return;
        }
        float cx = w / 2f, cy = h / 2f;
        canvas.drawCircle(cx, cy, r, emptyPaint);
        clip.reset();
        clip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        float top = cy - r;
        float waterY = top + (1f - level) * 2 * r;
        float amplitude = level <= 0f || level >= 1f ? 0f : r * 0.06f;
        wave.reset();
        wave.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r + 1; x += 2f) {
            double phase = 2 * Math.PI * ((x - (cx - r)) / (2 * r) + shift);
            wave.lineTo(x, waterY + amplitude * (float) Math.sin(phase));
        }
        wave.lineTo(cx + r, cy + r);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
    }
}
