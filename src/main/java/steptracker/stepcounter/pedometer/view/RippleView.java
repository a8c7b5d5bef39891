/*
 * Shows a temporary ripple inside a FrameLayout or RelativeLayout. addRippleTo inserts a
 * RippleView sized to the container, and setAnimator grows a filled circle at its center from 0 to
 * a quarter of the container width over 400 ms. When a run ends, the radius is reset and
 * fadeRunnable restarts the animation 1000 ms later, until the third run ends and the view removes
 * itself from its parent. Animator listeners and the restarter hold the view only through weak
 * references and do nothing once it is gone or detached. When staticBackground is false, each run
 * also fades a gray background in and out through animateBackground.
 */
package steptracker.stepcounter.pedometer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class RippleView extends View {

    /**
     * Posted after each run; it starts the next run only if the view still exists and is attached,
     * so a detached view stops rippling.
     */
    static class RippleRestarter implements Runnable {
        final WeakReference<RippleView> viewRef;

        public RippleRestarter(RippleView view) {
            viewRef = new WeakReference<RippleView>(view);
        }

        @Override
        public void run() {
            RippleView view = viewRef.get();
            if (view != null && view.attached) {
                setAnimator(view);
            }
        }
    }

    private Paint paint;
    private int rippleColor = Color.parseColor("#3D567F");
    private int backgroundColor = Color.parseColor("#193668");
    private int width, height;
    private int baseWidth;
    private int bgAlpha;
    private boolean attached = false;
    /**
     * Static and true here, so the background color is set once and the ripple is added as the
     * container's first child, behind the others. When false, the view goes on top and animates
     * its background instead.
     */
    private static boolean staticBackground = true;
    private float radius;
    /**
     * Counts the runs started by setAnimator; the end of the third run removes the view.
     */
    private int animatingCount;
    RippleRestarter fadeRunnable;

    public RippleView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * AT_MOST gives the full screen width; EXACTLY and UNSPECIFIED return the spec size unchanged.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            specSize = dm.widthPixels;
        }
        return specSize;
    }

    public static void addRippleTo(View container) {
        // Sizes come from the container at call time; with a width of 0 the ripple's final radius
        // is also 0.
        int width = container.getWidth();
        int height = container.getHeight();
        ViewGroup.MarginLayoutParams params;
        if (container instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(width, height);
        } else if (container instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            // Other container types are logged and get no ripple.
            Log.e("RippleView", "unknown container");
            return;
        }

        ViewGroup parent = (ViewGroup) container;
        int count = parent.getChildCount();
        int index = 0;
        // Removes one earlier ripple, the first one found, so repeated calls don't stack ripples.
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof RippleView) {
                parent.removeView(v);
                break;
            }
        }
        RippleView rippleView = new RippleView(container.getContext());
        rippleView.setClickable(true);
        // Read by setAnimator as the animation's end width: a width of 1080 gives a final radius
        // of 1080 / 4 = 270.
        rippleView.baseWidth = container.getWidth();
        rippleView.fadeRunnable = new RippleRestarter(rippleView);
        if (staticBackground) {
            rippleView.setBackgroundColor(rippleView.backgroundColor);
        }
        // Index 0 puts the ripple behind the existing children; -1 appends it on top.
        parent.addView(rippleView, (staticBackground ? index : -1), params);
        setAnimator(rippleView);
    }

    /**
     * Animates the bgAlpha property from start to end over 200 ms and applies each value as the
     * alpha of a gray background. setAnimator uses 0 to 64 at the start of a run and 64 to 0 at
     * its end.
     */
    public static void animateBackground(final RippleView view, int start, int end) {
        final WeakReference<RippleView> viewRef = new WeakReference<RippleView>(view);

        ObjectAnimator oa = ObjectAnimator.ofInt(view, "bgAlpha", start, end).setDuration(200);
        oa.setInterpolator(new LinearInterpolator());
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final RippleView pv = viewRef.get();
                if (pv == null) {
                    return;
                }

                pv.setBackgroundColor(Color.argb((int) animation.getAnimatedValue("bgAlpha"),
                        0xB4, 0xB4, 0xB4));
            }
        });

        oa.start();
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // An AT_MOST height is fixed at 50 dp, converted to pixels with the display density.
        if (specMode == MeasureSpec.AT_MOST) {
            Resources resources = getResources();
            specSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
        }
        return specSize;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(rippleColor);
    }

    /**
     * Runs one expansion by animating the radius property through setRadius, which ObjectAnimator
     * finds by name. setRadius does not redraw, so the update listener posts an invalidate on each
     * frame.
     */
    private static void setAnimator(RippleView rippleView) {
        final WeakReference<RippleView> viewRef = new WeakReference<RippleView>(rippleView);

        // Incremented before the run starts, so the third call reaches 3 and onAnimationEnd
        // removes the view after that run.
        rippleView.animatingCount++;
        ObjectAnimator oa = ObjectAnimator.ofFloat(rippleView, "radius", 0,
                rippleView.baseWidth / 4).setDuration(400);
        oa.setInterpolator(new LinearInterpolator());
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final RippleView pv = viewRef.get();
                if (pv == null) {
                    return;
                }

                pv.postInvalidate();
            }
        });
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                final RippleView pv = viewRef.get();
                if (pv == null) {
                    return;
                }

                if (!staticBackground) {
                    animateBackground(pv, 0, 64);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final RippleView pv = viewRef.get();
                if (pv == null) {
                    return;
                }

                if (!staticBackground) {
                    animateBackground(pv, 64, 0);
                }


                // Resets the circle so nothing is drawn during the 1000 ms gap between runs.
                pv.setRadius(0);
                pv.postInvalidate();
                //interval of dropping rings
                pv.postDelayed(pv.fadeRunnable, 1000);
                // Cancels the restart just posted. Runs end at counts 1, 2 and 3, so exactly three
                // ripples play.
                if (pv.animatingCount >= 3 && pv.fadeRunnable != null) {
                    pv.removeCallbacks(pv.fadeRunnable);
                    pv.fadeRunnable = null;
                    pv.animatingCount = 0;
                    ViewParent parent = pv.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(pv);
                    }
                }
            }
        });

        oa.start();
    }

    @Keep
    public int getBgAlpha() {
        return bgAlpha;
    }

    @Keep
    public float getRadius() {
        return radius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing attached makes a pending RippleRestarter do nothing; the counters and width are
        // reset as well.
        attached = false;
        animatingCount = 0;
        baseWidth = 0;
        fadeRunnable = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The center comes from the size cached in onSizeChanged.
        int cx = width / 2;
        int cy = height / 2;
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for the centering in onDraw.
        height = getHeight();
        width = getWidth();
    }

    @Keep
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    @Keep
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
