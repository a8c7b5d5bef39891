/*
 * Draws a circular progress indicator as the drawing of a ConstraintLayout. It has three parts: a
 * full background circle, a progress arc, and a small indicator circle at the arc's end. The arc
 * sweeps clockwise from startAngle by 360 times progress. Sizes are held in dp and turned into
 * pixel fields by loadPixelSizes, which only the constructor calls, after the tag-based style is
 * applied. onMeasure records the size that onDraw lays the ring out in, and setProgress clamps the
 * value and requests a redraw.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import steptracker.stepcounter.pedometer.utils.DensityUtils;

/**
 * @desc '环形进度条'
 */
public class BgProgressView extends ConstraintLayout {

    /**
     * Used as the inset (dp) between the view edge and the ring, and also as the indicator
     * circle's outer size. setRingDimensions keeps it at least half the progress stroke width.
     */
    private float ringRadius = 8;
    private float backgroundStrokeWidth = 2,progressStrokeWidth = 9,indicatorStrokeWidth = 3.5f;
    private int progressColor = Color.parseColor("#0086ff"), indicatorColor = Color.parseColor("#ffffff"),
            backgroundColor = Color.parseColor("#1affffff");

    /**
     * One Paint is shared by all three shapes, so each branch in onDraw sets its own stroke width
     * and color before drawing.
     */
    private Paint paint = new Paint();

    private RectF arcBounds = new RectF();

    private float ringInset;

    /**
     * 当前进度
     */
    private float progress = 0;
    /**
     * Canvas degrees run clockwise from 3 o'clock, so 90 starts the arc at the bottom and -90 at
     * the top.
     */
    private int startAngle = 90;
    int viewWidth,viewHeight;

    /**
     * 各项宽度值的像素值
     */
    private float progressStrokeWidthPx;
    private float backgroundStrokeWidthPx, indicatorStrokeWidthPx;

    public BgProgressView(Context context) {
        this(context, null, 0);
    }

    public BgProgressView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BgProgressView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // ViewGroups skip onDraw by default; without this the ring would never be drawn.
        setWillNotDraw(false);

        // A view tagged "2" gets a thin white progress-only ring starting at the top. Background
        // and indicator colors are transparent and their widths zero, so onDraw skips both.
        // ringRadius is raised from 0 to 1.5 by the clamp in setRingDimensions.
        if ("2".equals(getTag())) {
            setRingColors(0,0xffffffff,0);
            setStartAngle(-90);
            setRingDimensions(0,3,0,0);
        }

        // Must run after the tag setup so the pixel fields reflect those values.
        loadPixelSizes();
    }

    private void loadPixelSizes() {
        Context ctx = getContext();
        ringInset = DensityUtils.dpToPx(ringRadius, ctx);
        progressStrokeWidthPx = DensityUtils.dpToPx(progressStrokeWidth, ctx);
        backgroundStrokeWidthPx = DensityUtils.dpToPx(backgroundStrokeWidth, ctx);
        indicatorStrokeWidthPx = DensityUtils.dpToPx(indicatorStrokeWidth, ctx);
    }

    /**
     * 设置半径宽度
     */
    public void setRingDimensions(float backgroundStrokeWidth,float progressStrokeWidth,
                                  float ringRadius, float indicatorStrokeWidth){
        // Neither setter redraws. This one does not refresh the pixel fields either;
        // loadPixelSizes computes those once in the constructor.
        this.backgroundStrokeWidth = backgroundStrokeWidth;
        this.progressStrokeWidth = progressStrokeWidth;
        this.ringRadius = ringRadius;
        this.indicatorStrokeWidth = indicatorStrokeWidth;

        // Keeps the inset wide enough that a progress stroke centered on the ring stays inside the
        // view; e.g. a stroke of 9 forces an inset of at least 4.5.
        if (this.ringRadius < this.progressStrokeWidth/2){
            this.ringRadius = this.progressStrokeWidth/2;
        }
    }

    /**
     * 设置颜色
     */
    public void setRingColors(int backgroundColor,int progressColor,int indicatorColor){
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.indicatorColor = indicatorColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Falls back to the canvas size if onDraw runs before onMeasure has set the size.
        if (viewWidth == 0 || viewHeight == 0){
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
        }
        // Ring radius is half the shorter side minus the inset and 1px. E.g. a 200x300 view with a
        // 24px inset gives 100 - 24 - 1 = 75.
        int halfmax = (int)(Math.min(viewWidth, viewHeight) / 2 - ringInset - 1);
        int center_x = viewWidth / 2;
        int center_y = viewHeight / 2;

        // Progress 0.25 sweeps 90 degrees; from startAngle 90 the end angle is 180, the left side
        // of the circle.
        float swipe_angle = 360 * progress;
        float cArc_start_angle = startAngle;   //起始
        float cArc_end_angle = startAngle + swipe_angle;   //终点

        paint.setStyle(Paint.Style.STROKE);
        if (backgroundColor != Color.TRANSPARENT && backgroundStrokeWidthPx != 0){
            paint.setStrokeWidth(backgroundStrokeWidthPx);
            paint.setColor(backgroundColor);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawCircle(center_x,center_y,halfmax,paint);
        }
        if (progressColor != Color.TRANSPARENT && progressStrokeWidthPx != 0){
            paint.setStrokeWidth(progressStrokeWidthPx);
            paint.setColor(progressColor);
            arcBounds.set(center_x - halfmax,center_y - halfmax,center_x + halfmax,center_y + halfmax);
            canvas.drawArc(arcBounds, cArc_start_angle, swipe_angle, false, paint);
        }

        //画进度圆
        if (indicatorStrokeWidthPx != 0 && indicatorColor != Color.TRANSPARENT){
            // At full progress the indicator is left out. Its center is the arc's end point on the
            // ring; with end angle 180 and radius 75 that is (center_x - 75, center_y). Its radius
            // is the inset minus the indicator stroke width.
            if (progress < 1){
                double x, y;
                x = center_x + halfmax * Math.cos(Math.toRadians(cArc_end_angle));
                y = center_y + halfmax * Math.sin(Math.toRadians(cArc_end_angle));
                paint.setStrokeWidth(indicatorStrokeWidthPx);
                paint.setColor(indicatorColor);
                canvas.drawCircle((int) x,(int)y, ringInset - indicatorStrokeWidthPx,paint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * 更新进度条
     */
    public void setProgress(float progress) {
        if (progress < 0){//低于0无意义
            progress = 0;
        }
        if (progress > 1){//如果大于1则等于1，表示最大为100%
            progress = 1;
        }
        this.progress = progress;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Only stores the angle; no redraw is requested, so it shows on the next draw.
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }


}
