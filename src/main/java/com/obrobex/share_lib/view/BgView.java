/*
 * Shows the shared background bitmap from EditorState in a square view as wide as the screen, and
 * lets the user pan it with one finger and pinch-zoom it with two. draw builds the first matrix
 * when none exists: it scales the shorter bitmap side to the view width, centres the bitmap, and
 * stores that same Matrix object in EditorState. onTouch snapshots the matrix on each finger down.
 * Each move restarts from that snapshot before translateImage or scaleImage applies the gesture
 * and clamps the result, then invalidate redraws.
 */
package com.obrobex.share_lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import unnamed.EditorState;

public class BgView extends View implements View.OnTouchListener {


    /**
     * Set only in onMeasure, to the screen width for both sides; the initial fit and every clamp
     * read these values, so they are zero before the first measure.
     */
    int viewWidth; // 图片容器大小
    int viewHeight;

    //两个手指的开始距离
    double startSpacing;
    //缩放中心，取两指坐标差的一半
    float midX, midY;

    /**
     * Gesture modes stored in mode; a single finger down sets modeZoomExtra, which ACTION_MOVE
     * handles as a pan, and a second finger sets modeZoomTwoFinger for pinch scaling.
     */
    private final int modeNone = 0;
    private final int modeDrag = 1;
    private final int modeZoomTwoFinger = 2;
    private final int modeZoomExtra = 3;

    private int mode = modeNone;

    //按下时的坐标
    float downX, downY;

    float scale;
    float baseScale;
    /**
     * Null until draw finds a background; resetMatrix sets it back to null to force a fresh fit on
     * the next draw.
     */
    Matrix matrix = null;
    Matrix savedMatrix;
    float[] matrixValues;

    PaintFlagsDrawFilter drawFilter = null;
    Paint paint;//画笔

    public BgView(Context context) {
        super(context);
        savedMatrix = new Matrix();
        matrixValues = new float[9];
        scale = baseScale = 1;
        matrix = null;
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        setOnTouchListener(this);
    }

    public BgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        savedMatrix = new Matrix();
        matrixValues = new float[9];
        scale = baseScale = 1;
        matrix = null;
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        setOnTouchListener(this);
    }

    /**
     * 两点的距离
     */
    private double spacing(MotionEvent event) {
        // Coordinates are truncated to whole pixels before subtracting, e.g. x values 10.7 and 3.2
        // give 10 - 3 = 7.
        double x = (int) event.getX(0) - (int) event.getX(1);
        double y = (int) event.getY(0) - (int) event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void translateImage(float toX, float toY) {
        matrix.postTranslate(toX, toY);
        matrix.getValues(matrixValues);
        float scaleW = matrixValues[Matrix.MSCALE_X];
        float scaleH = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        Bitmap bitmap = EditorState.getInstance().background;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float newW = width * scaleW;
        float newH = height * scaleH;

        float spaceW = (this.viewWidth - newW) / 2;
        float spaceH = (this.viewHeight - newH) / 2;

        // transX is held between spaceW * 2 (view width minus scaled width) and 0; e.g. a view of
        // 1080 and a scaled width of 1440 give spaceW -180, so transX stays in [-360, 0] and the
        // bitmap still covers the view horizontally.
        if (transX >= 0) {
            transX = 0;
        }
        if (transX <= spaceW * 2) {
            transX = spaceW * 2;
        }

        // Same clamp vertically, using the scaled height against viewHeight.
        if (transY >= 0) {
            transY = 0;
        }

        if (transY <= spaceH * 2) {
            transY = spaceH * 2;
        }

        // Only the translation entries are written back; the scale read above is left as it was.
        matrixValues[Matrix.MTRANS_X] = transX;
        matrixValues[Matrix.MTRANS_Y] = transY;
        matrix.setValues(matrixValues);
    }

    private void scaleImage(float scale, float midX, float midY) {
        Log.e("share_log", "scale:" + scale);
        // The pinch factor is applied about the fixed midpoint, then the scale is clamped so the
        // shorter bitmap side spans one to two view widths; e.g. base 1000 and view 1080 allow
        // 1.08 to 2.16.
        matrix.postScale(scale, scale, midX, midY);
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        Log.e("share_log", "scaleX1:" + scaleX);

        Bitmap bitmap = EditorState.getInstance().background;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float base = Math.min(width, height);

        if (base * scaleX >= (this.viewWidth * 2)) {
            scaleX = this.viewWidth * 2 / base;
        }
        if (base * scaleX <= this.viewWidth) {
            scaleX = this.viewWidth * 1 / base;
        }
        // Both axes get the clamped X scale, so the bitmap stays uniformly scaled;
        // translateImage(0, 0) then re-clamps the translation, because a new scale can move an
        // edge inside the view.
        matrixValues[Matrix.MSCALE_X] = scaleX;
        matrixValues[Matrix.MSCALE_Y] = scaleX;
        Log.e("share_log", "scaleX2:" + scaleX);
        matrix.setValues(matrixValues);
        translateImage(0, 0);
    }


    /**
     * 重置矩阵
     */
    public void resetMatrix() {
        // No redraw is requested here; the next draw call rebuilds the fitted matrix from the
        // current background.
        matrix = null;
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        Bitmap background = EditorState.getInstance().background;
        // Runs once per reset; e.g. a 2000x1500 bitmap in a 1080 view gives base 1500, scale 0.72,
        // size 1440x1080, tranX -180 and tranY 0. That fit is also the smallest zoom scaleImage
        // allows.
        if (matrix == null && background != null) {
            //设置背景图片矩阵
            matrix = new Matrix();
            // The same Matrix object is stored in EditorState, so the in-place edits made by touch
            // handling are seen there.
            matrix.reset();
            //保存矩阵
            EditorState.getInstance().matrix = matrix;
            //计算缩放比例
            int base = Math.min(background.getWidth(), background.getHeight());
            scale = (float) viewWidth / base;
            //计算移动距离
            float tranX = (this.viewWidth - background.getWidth() * scale) / 2;
            float tranY = (this.viewHeight - background.getHeight() * scale) / 2;
            // Scale is applied before the translation, so the offsets are in view pixels, not
            // bitmap pixels.
            matrix.postScale(scale, scale);
            matrix.postTranslate(tranX, tranY);
        }

        Log.e("share_log", String.valueOf(matrix));
        //绘制背景
        paint.reset();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.setDrawFilter(drawFilter);
        // With no background, or a recycled one, nothing is drawn.
        if (background != null && !background.isRecycled()) {
            canvas.drawBitmap(background, matrix, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is a square whose side is the screen width in
        // pixels.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = viewWidth;//宽高相同

        super.setMeasuredDimension(viewWidth, viewHeight);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot and the down point are the base for every later pan move.
                savedMatrix.set(matrix);
                downX = event.getX();//记录按下的x
                downY = event.getY();//记录按下的y
                mode = modeZoomExtra;
                Log.e("share_log", "ACTION_DOWN");
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                //第二个手指按下，处理缩放
                savedMatrix.set(matrix);
                // The spacing and midpoint recorded when the second finger lands are the reference
                // for the whole pinch.
                startSpacing = spacing(event);
                midX = (((int) event.getX(0) + (int) event.getX(1)) / 2.0F);
                midY = (((int) event.getY(0) + (int) event.getY(1)) / 2.0F);
                mode = modeZoomTwoFinger;
                Log.e("share_log", "ACTION_POINTER_DOWN");
                break;

            // Lifting any finger ends the gesture and sets the mode to none, so a remaining finger
            // does not pan until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                //重置参数
                savedMatrix.set(matrix);
                downX = 0;
                downY = 0;
                mode = modeNone;
                Log.e("share_log", "ACTION_UP");
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == modeZoomExtra) {
                    Log.e("share_log", "ACTION_MOVE-T");
                    // Restoring the snapshot first makes the offset total rather than incremental;
                    // e.g. moving from x 100 to 160 translates by 60 from the down-time matrix,
                    // however many moves arrived.
                    matrix.set(savedMatrix);
                    float toX = event.getX() - downX;
                    float toY = event.getY() - downY;
                    translateImage(toX, toY);
                } else if (mode == modeZoomTwoFinger) {
                    Log.e("share_log", "ACTION_MOVE-S");
                    matrix.set(savedMatrix);
                    double newDist = spacing(event);
                    // The ratio is relative to the start spacing, e.g. 200 px growing to 300 px
                    // gives 1.5 applied to the snapshot.
                    float scale = (float) (newDist / startSpacing);
                    scaleImage(scale, midX, midY);
                }
                invalidate();
                break;
        }

        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }
}
