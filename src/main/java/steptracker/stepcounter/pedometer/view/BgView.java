/*
 * Shows a bitmap that fills the view and lets the user pan it with one finger and pinch-zoom it
 * with two. All placement lives in drawMatrix. ensureDrawMatrix creates it lazily, either from a
 * matrix handed to setDrawMatrix or as a centered cover fit. draw paints the bitmap through it,
 * and onTouch rewrites it from a snapshot (touchMatrix) taken at each gesture start.
 * translateWithinBounds and scaleWithinBounds apply a change and then clamp the matrix so no empty
 * edge shows, and setImage clears the matrix so the next draw refits the new bitmap.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 *图片编辑控件
 *     --图片移动
 *     --图片缩放
 *     --长宽居中显示
 *
 */
public class BgView extends View implements View.OnTouchListener {

    private Bitmap image;
    /**
     * Set in onMeasure; every fit and bound calculation reads these.
     */
    int viewWidth, viewHeight;

    private final int MODE_NONE = 0;     //初始／自由状态
    private final int MODE_ROTATE = 1;   //旋转
    private final int MODE_SCALE = 2;    //左右方向 缩放
    private final int MODE_DRAG = 3;     //拖动
    /**
     * Set to drag on ACTION_DOWN or to scale on ACTION_POINTER_DOWN, reset on any up or cancel;
     * ACTION_MOVE acts on it.
     */
    private int mode = MODE_NONE;

    //移动
    float touchStartX, touchStartY;   //记录移动的起点

    //缩放
    float baseScale = 1;        //基准的缩放比例
    float scaleFactor = 1;        //相比基准的缩放比例
    double pinchStartDistance;   //开始双指效果时的两指距离
    float pinchCenterX;   //缩放中心点
    float pinchCenterY;

    Matrix drawMatrix = null;   //真正绘制时候用到的 matrix
    /**
     * Adopted only while drawMatrix is null, so a matrix given while one is in place waits until
     * setImage or resetDrawMatrix clears it.
     */
    Matrix pendingMatrix = null;//绘制的时候会用到的matrix，当我们把 matrix应用到绘制的时候。
    Matrix touchMatrix = new Matrix(); //在触摸操作过程中记录matrix的中间结果

    /**
     * Scratch buffer shared by both clamp methods for reading and writing matrix entries.
     */
    float[] matrixValues = new float[9];

    PaintFlagsDrawFilter drawFilter = null;
    Paint paint;

    public BgView(Context context) {
        this(context, null);
    }

    public BgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Applied to the canvas in draw to turn on antialiasing and bitmap filtering for the
        // scaled bitmap.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        // The view is its own touch listener, so onTouch receives every gesture.
        setOnTouchListener(this);
    }

    /**
     * Distance between the first two pointers, with coordinates truncated to int first; expects at
     * least two pointers down.
     */
    private double spacing(MotionEvent event) {
        int x = Math.abs((int) event.getX(0) - (int) event.getX(1));
        int y = Math.abs((int) event.getY(0) - (int) event.getY(1));
        return Math.sqrt((double) x * x + (double) y * y);
    }

    /**
     * 移动图像，dx，dy代表移动的偏移量，如果移动后超出边界，则处理它不超出边界
     */
    private void translateWithinBounds(Matrix matrix, float dx, float dy) {
        if (image == null){
            return;
        }
        // The translation is applied first and the resulting offsets are clamped afterwards, so
        // callers may pass any delta.
        matrix.postTranslate(dx, dy);

        matrix.getValues(matrixValues);   //post 操作后，我们马上取值去检视下
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];

        float dX = matrixValues[Matrix.MTRANS_X];
        float dY = matrixValues[Matrix.MTRANS_Y];

        float scaledImgW = image.getWidth() * scaleX;
        float scaledImgH = image.getHeight() * scaleY;

        // Half the gap between view and scaled image; negative when the image is larger.
        float deltaH = (viewHeight - scaledImgH) / 2;
        float deltaW = (viewWidth - scaledImgW) / 2;

        //左滑的时候，不能滑动过头了
        if (dX >= 0) {
            dX = 0;
        }
        // Keeps dX within [viewWidth - scaledImgW, 0] so neither edge pulls inside the view. E.g.
        // view 1000 and scaled width 1400 give deltaW -200, so dX is held between -400 and 0. This
        // check runs second, so for an image narrower than the view it wins and sets dX to the
        // positive gap.
        if (dX <= deltaW * 2) {
            dX = deltaW * 2;
        }
        // Same clamp vertically, between viewHeight - scaledImgH and 0.
        if (dY >= 0) {
            dY = 0;
        }
        if (dY <= deltaH * 2) {
            dY = deltaH * 2;
        }

        // Only the translation entries are replaced; scale and the other entries stay as read.
        matrixValues[Matrix.MTRANS_X] = dX;
        matrixValues[Matrix.MTRANS_Y] = dY;
        matrix.setValues(matrixValues);
    }

    /**
     * 缩放图像
     *
     * @param matrix
     * @param scale    基于之前缩放过的进一步缩放的比例值
     * @param centerX  缩放中心x
     * @param centerY  缩放中心y
     */
    private void scaleWithinBounds(Matrix matrix, float scale, float centerX, float centerY) {
        if (image == null){
            return;
        }
        Log.d("share_log","scale:"+scale);
        // postScale around the pinch center multiplies the current scale; the clamps below then
        // override the resulting absolute scale.
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.getValues(matrixValues);   //post 操作后，我们马上取值去检视下
        float scaleX = matrixValues[Matrix.MSCALE_X];
        Log.d("share_log","scaleX1:"+scaleX);
        // Scale is clamped so the shorter image side spans viewWidth..2*viewWidth, and never below
        // the scale that covers the whole view. For example, with minLength 500 and viewWidth 1000,
        // scale stays in [2, 4]. The minimums are applied last.
        float minLength = Math.min(image.getWidth(),image.getHeight());
        if (minLength * scaleX >= viewWidth*2){
            scaleX = viewWidth*2/minLength;
        }
        if (minLength * scaleX <= viewWidth){
            scaleX = viewWidth*1/minLength;
        }
        // Same value as baseScale in ensureDrawMatrix, so zooming out stops at the initial fit.
        float coverScale = Math.max(viewWidth * 1f / image.getWidth(), viewHeight * 1f / image.getHeight());
        if (scaleX < coverScale){
            scaleX = coverScale;
        }
        // Both axes take the clamped X scale, keeping the aspect ratio.
        matrixValues[Matrix.MSCALE_X] = scaleX;
        matrixValues[Matrix.MSCALE_Y] = scaleX;
        Log.d("share_log","scaleX2:"+scaleX);
        matrix.setValues(matrixValues);
        // Re-clamps the translation, since scaling around the pinch center or clamping the scale
        // can leave an edge inside the view.
        this.translateWithinBounds(matrix,0,0);
    }

    private void ensureDrawMatrix() {
        // A matrix from setDrawMatrix is clamped to the current view and taken over once, then
        // pendingMatrix is cleared.
        if (drawMatrix == null && pendingMatrix != null) {
            this.translateWithinBounds(pendingMatrix, 0, 0);
            drawMatrix = pendingMatrix;
            pendingMatrix = null;
        }
        // Otherwise builds the cover fit: scale by the larger of the two view/image ratios and
        // center the overflow. E.g. a 2000x1000 image in a 1000x1000 view gives baseScale max(0.5,
        // 1) = 1 and offsets (-500, 0), cropping 500px from each side. With no image the matrix
        // stays identity.
        if (drawMatrix == null) {
            drawMatrix = new Matrix();
            drawMatrix.reset();
            if (image != null) {
                float baseScaleX = viewWidth * 1f / image.getWidth();
                float baseScaleY = viewHeight * 1f / image.getHeight();
                baseScale = Math.max(baseScaleX, baseScaleY);   //取最大缩放比例

                float baseTransX = (viewWidth - image.getWidth() * baseScale) / 2;
                float baseTransY = (viewHeight - image.getHeight() * baseScale) / 2;

                drawMatrix.postScale(baseScale, baseScale);
                drawMatrix.postTranslate(baseTransX, baseTransY);
            }
        }
    }

    /**
     * Does not redraw; the next draw or touch rebuilds the fit.
     */
    public void resetDrawMatrix() {
        this.drawMatrix = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is painted after super.draw, so it lands over the view's background and
        // content.
        super.draw(canvas);
        // Guarantees drawMatrix is non-null for the log and drawBitmap below.
        ensureDrawMatrix();
        Log.d("share_log",drawMatrix.toString());
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        canvas.setDrawFilter(drawFilter);
        // A recycled bitmap is skipped rather than drawn.
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, drawMatrix, paint);
        }
    }

    /**
     * Returns a copy so callers cannot change the live matrix; null until the first draw or touch
     * creates it.
     */
    public Matrix getDrawMatrix() {
        if (drawMatrix != null) {
            return new Matrix(drawMatrix);
        }else{
            return null;
        }
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no image, events are still consumed but ignored.
        if (image == null){
            return true;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // drawMatrix must exist before it is copied into touchMatrix or restored from it.
        this.ensureDrawMatrix();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot at gesture start. Each move restores it and applies the total offset
                // since the down event, so moves do not accumulate.
                touchMatrix.set(drawMatrix);
                touchStartX = event.getX();
                touchStartY = event.getY();
                mode = MODE_DRAG;
                Log.d("share_log","ACTION_DOWN");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMatrix.set(drawMatrix);    //备份当前 省略掉 前面的手势动作过程中的变化。 此过程只考虑缩放结果

                pinchStartDistance = spacing(event);

                pinchCenterX = ((int) event.getX(0) + (int) event.getX(1)) / 2.0F;
                pinchCenterY = ((int) event.getY(0) + (int) event.getY(1)) / 2.0F;
                mode = MODE_SCALE;
                Log.d("share_log","ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    Log.d("share_log","ACTION_MOVE-T");
                    drawMatrix.set(touchMatrix);
                    this.translateWithinBounds(drawMatrix, (event.getX() - touchStartX), (event.getY() - touchStartY));
                } else if (mode == MODE_SCALE) {
                    Log.d("share_log","ACTION_MOVE-S");
                    drawMatrix.set(touchMatrix);
                    double distance = spacing(event);
                    // The scale is relative to the pinch start; e.g. fingers going from 200px to
                    // 300px apart give 1.5 applied to the snapshot.
                    float scale = (float) (distance / pinchStartDistance);
                    this.scaleWithinBounds(drawMatrix, scale, pinchCenterX, pinchCenterY);
                }
                invalidate();   //重绘
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so after a pinch the remaining finger does
            // nothing until another finger goes down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMatrix.set(drawMatrix);
                touchStartX = 0;
                touchStartY = 0;
                mode = MODE_NONE;
                Log.d("share_log","ACTION_UP");
                break;
        }
        // Always consumes the event so the move and up events keep arriving.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setDrawMatrix(Matrix matrix) {
        pendingMatrix = matrix;
        postInvalidate();
    }

    /**
     * Clearing drawMatrix makes the next draw refit the new bitmap, or adopt a matrix set through
     * setDrawMatrix.
     */
    public void setImage(Bitmap resizedBitmap) {
        image = resizedBitmap;
        resetDrawMatrix();
        invalidate();
    }

}
