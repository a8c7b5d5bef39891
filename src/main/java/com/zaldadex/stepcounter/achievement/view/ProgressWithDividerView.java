/*
 * Draws a horizontal progress bar made of equal segments separated by gaps, clipped to a pill
 * shape. buildPaths fills three Path fields from the current size, segment count and progress:
 * filled parts go to progressPath, unfilled parts to backgroundPath, and the rounded outline to
 * clipPath. onDraw rebuilds those paths when the view size differs from the cached
 * lastWidth/lastHeight, then fills both paths inside the clip. The segment count and progress come
 * either from a "segments,progress" string tag read in the constructor or from setProgress and
 * setSegments.
 */
package com.zaldadex.stepcounter.achievement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppResources2;

public class ProgressWithDividerView extends View {
    private final float density;
    private Paint fgPaint;
    private Paint clearPaint;
    private int fgStartColor;
    private int fgEndColor;
    private int bgColor;
    /**
     * Gap between segments in dp; buildPaths multiplies it by density to get pixels.
     */
    private float dividerWidth = 3.6f;
    /**
     * Fraction of the whole bar that is filled, not of a single segment.
     */
    private float progress = 0.4f;
    private int segments = 4;
    private Path progressPath = new Path();
    private Path backgroundPath = new Path();
    private Path clipPath = new Path();
    /**
     * Size the paths were last built for. Both stay 0 until the first build with a non-zero size,
     * so an invalidateLayout before layout only posts a redraw.
     */
    private int lastWidth;
    private int lastHeight;

    public ProgressWithDividerView(Context context) {
        this(context, null);
    }

    public ProgressWithDividerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWithDividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        density = context.getResources().getDisplayMetrics().density;
        fgStartColor = ContextCompat.getColor(context,AppResources2.Colors.ac_progress_divider_fg_start);
        fgEndColor = ContextCompat.getColor(context, AppResources2.Colors.ac_progress_divider_fg_end);
        bgColor = ContextCompat.getColor(context, AppResources2.Colors.ac_progress_divider_bg);

        fgPaint = new Paint();
        fgPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // A tag such as "5,0.75" gives 5 segments at 75% progress. Each part is parsed on its own,
        // so a bad value keeps its default.
        Object tagValue = getTag();
        if(tagValue instanceof String){
            String[] tags = ((String) tagValue).split(",");
            if(tags.length >= 2) {
                try{
                    segments = Integer.parseInt(tags[0]);
                }catch (Exception ignored){
                }
                try {
                    progress = Float.parseFloat(tags[1]);
                }catch (Exception ignored){
                }

                // lastWidth is still 0 here, so this only schedules a redraw, and onDraw builds
                // the paths once the view has a size.
                invalidateLayout();
            }
        }
    }

    private void invalidateLayout() {
        buildPaths(true, lastWidth, lastHeight);
    }

    /**
     * Geometry is skipped when either dimension is 0, but the redraw is still posted if shouldPost
     * is set.
     */
    private void buildPaths(boolean shouldPost, int w, int h) {
        if (w != 0 && h != 0) {
            // Integer division, so h = 9 gives a radius of 4.
            float cornerRadius = h / 2;
            progressPath.reset();
            backgroundPath.reset();
            clipPath.reset();

            float spaceWidth = density * dividerWidth;
            // Example: w = 300, density 2 and 4 segments give spaceWidth 7.2, progressWidth 300 -
            // 21.6 = 278.4 and divideWidth 69.6.
            float progressWidth = w - spaceWidth * (segments - 1);
            float divideWidth = progressWidth / segments;

            boolean isPartial;
            Path currentPath = progressPath;
            float progressSplitLineWidth = 0f;
            for (int i = 0; i < segments; i++) {
                float segmentRight = i + 1.0f;
                float segmentRight1 = segmentRight / segments;
                float segmentLeft = (float) i / segments;

                // Segment i covers progress from i/segments up to (i+1)/segments; progress before
                // it means the segment is empty, and progress at or past its end means it is full.
                if (progress < segmentLeft) {
                    //不绘制此段区域
                    progressSplitLineWidth = 0f;
                    currentPath = backgroundPath;
                    isPartial = false;
                } else if (progress >= segmentRight1) {
                    //绘制此段区域
                    progressSplitLineWidth = 0f;
                    currentPath = progressPath;
                    isPartial = false;
                } else {
                    //绘制此段区域一部分
                    progressSplitLineWidth = (progress - segmentLeft) * progressWidth;
                    if (progressSplitLineWidth < density && progress > segmentLeft) {
                        progressSplitLineWidth = density;
                    } else if (progressSplitLineWidth > divideWidth - density) {
                        progressSplitLineWidth = divideWidth - density;
                    }
                    isPartial = true;
                }

                // A partial segment becomes two rectangles: the filled one from the segment's left
                // edge, and the background one for the rest.
                if (isPartial) {
                    // Segment i starts at (divideWidth + spaceWidth) * i, which is 76.8 for
                    // segment 1 in the example.
                    progressPath.moveTo((divideWidth + spaceWidth) * i, 0);
                    progressPath.rLineTo(progressSplitLineWidth, 0);
                    progressPath.rLineTo(0, h);
                    progressPath.rLineTo(-progressSplitLineWidth, 0);
                    progressPath.close();

                    backgroundPath.moveTo((divideWidth + spaceWidth) * i + progressSplitLineWidth, 0);
                    backgroundPath.rLineTo(divideWidth - progressSplitLineWidth, 0);
                    backgroundPath.rLineTo(0, h);
                    backgroundPath.rLineTo(progressSplitLineWidth - divideWidth, 0);
                    backgroundPath.close();
                } else {
                    currentPath.moveTo((divideWidth + spaceWidth) * i, 0);
                    currentPath.rLineTo((float) divideWidth, 0);
                    currentPath.rLineTo(0, h);
                    currentPath.rLineTo((float) -divideWidth, 0);
                    currentPath.close();
                }
            }

            // The outline starts at the bottom of the left cap, curves up through the left edge,
            // runs along the top, curves down the right cap and closes back along the bottom.
            clipPath.moveTo(cornerRadius, cornerRadius * 2);
            clipPath.rCubicTo(0, 0, -cornerRadius, 0, -cornerRadius, -cornerRadius);
            clipPath.rCubicTo(0, 0, 0, -cornerRadius, cornerRadius, -cornerRadius);

            clipPath.rLineTo(w - cornerRadius * 2, 0);

            clipPath.rCubicTo(0, 0, cornerRadius, 0, cornerRadius, cornerRadius);
            clipPath.rCubicTo(0, 0, 0, cornerRadius, -cornerRadius, cornerRadius);
            clipPath.close();
            // The size is recorded only after a real build, so onDraw can tell whether the paths
            // match the current size.
            lastWidth = w;
            lastHeight = h;
        }

        if (shouldPost) {
            postInvalidate();
        }
    }

    /**
     * progress is stored before setSegments because that call performs the single rebuild that
     * picks up both values.
     */
    public void setProgress(int segments, float progress) {
        this.progress = progress;
        setSegments(segments);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        // shouldPost is false because a draw is already in progress.
        if (lastWidth != w || lastHeight != h || lastWidth == 0 || lastHeight == 0) {
            buildPaths(false, w, h);
        }

        canvas.save();
        canvas.clipPath(clipPath);
        // The background is skipped at full progress and the fill at zero progress; both are drawn
        // with the same Paint, whose colour is changed between the calls.
        if (progress < 1.0f) {
            fgPaint.setColor(bgColor);
            canvas.drawPath(backgroundPath, fgPaint);
        }
        if (progress > 0f) {
            fgPaint.setColor(fgEndColor);
            canvas.drawPath(progressPath, fgPaint);
        }
        canvas.restore();
    }

    public void setSegments(int segments) {
        // Values below 1 are raised to 1, so the per-segment width is always a finite share of the
        // bar.
        if(segments < 1){
            segments = 1;
        }

        if (segments != this.segments) {
            this.segments = segments;
        }
        // The rebuild runs even when the count is unchanged, because setProgress depends on it to
        // apply a new progress.
        invalidateLayout();
    }
}
