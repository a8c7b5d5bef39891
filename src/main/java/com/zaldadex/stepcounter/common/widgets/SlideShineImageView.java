/*
 * Overlays a translucent white band that a ValueAnimator slides from beyond the left edge to
 * beyond the right edge over 1.2 s, redrawing on every frame. shineOffset carries the animation's
 * progress into onDraw, and -1 means no band is drawn. setShowAnimate gates startAnimate, while
 * startShine, pauseShine and resumeShine drive the animator directly.
 */
package com.zaldadex.stepcounter.common.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Badge image that, when its animation is switched on, sweeps a light band across itself once.
 */
public class SlideShineImageView extends AppCompatImageView {
    private boolean showAnimate;
    private ValueAnimator animator;
    /**
     * -1, and any value at or beyond 1, suppress the band, so the animation's last frame (1)
     * removes it.
     */
    private float shineOffset = -1f;
    private final Paint shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shineMatrix = new Matrix();

    public SlideShineImageView(Context context) {
        super(context);
    }

    public SlideShineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowAnimate(boolean showAnimate) {
        this.showAnimate = showAnimate;
        // Switching off cancels a running sweep and clears the band at once; switching on starts
        // nothing until startAnimate is called.
        if (!showAnimate && animator != null) {
            animator.cancel();
            shineOffset = -1f;
            invalidate();
        }
    }

    /** Starts the sweep when the animation is switched on. */
    public void startAnimate() {
        if (showAnimate) {
            startShine();
        }
    }

    public void startShine() {
        // A new sweep replaces any running one, so repeated calls restart from the left rather
        // than overlap.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shineOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Continues a paused sweep. */
    public void resumeShine() {
        // Only a sweep paused by pauseShine resumes; a finished or cancelled one stays stopped.
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    public void pauseShine() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        if (shineOffset < 0f || shineOffset >= 1f || w == 0) {
            return;
        }
        // The band is a third of the width; the gradient is built once, on the first drawn frame,
        // from the width at that time.
        float band = w / 3f;
        if (shinePaint.getShader() == null) {
            shinePaint.setShader(new LinearGradient(0, 0, band, 0,
                    new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        }
        // Moves the band's left edge from -band to w as the offset runs from 0 to 1; e.g. w 300
        // gives band 100, and offset 0.5 gives -100 + 0.5 * 400 = 100, so the band covers
        // 100..200.
        shineMatrix.setTranslate(-band + shineOffset * (w + band), 0);
        shinePaint.getShader().setLocalMatrix(shineMatrix);
        // CLAMP extends the clear end colours past the band, so filling the whole view paints only
        // the band itself.
        canvas.drawRect(0, 0, w, getHeight(), shinePaint);
    }
}
