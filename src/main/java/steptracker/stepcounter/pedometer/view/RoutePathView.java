/*
 * Custom view that paints a precomputed route: a stroked Path plus up to three marker bitmaps at
 * start, middle and end coordinates. Callers set the stroke with setPathStyle, pick markers with
 * loadBitmaps, then pass geometry through setPathData, which redraws. onDraw draws in a fixed
 * order inside save/restore, so the end marker's rotation never leaks to later drawing.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import steptracker.stepcounter.pedometer.utils.BitmapCache;

/**
 * 路线 显示
 * 路线、起点图片、当前位置图片、当前点位图片
 */

public class RoutePathView extends View {

    private Path path;   // 路线
    /**
     * onDraw reads only indices 0 and 1 here and in midPos; only endPos uses index 2, so endPos
     * needs at least three entries.
     */
    private float[] startPos;  // 起点坐标   // 坐标0：x坐标，1，y坐标 2：旋转角度
    private float[] midPos;    // 中间点 （目前位置）
    private float[] endPos;    // 终点坐标

    /**
     * Canvas shift applied before all drawing; setPathData resets both to 0 and nothing else shown
     * changes them.
     */
    private int offsetX;
    private int offsetY;

    private Paint pathPaint;
    private Paint bitmapPaint;

    private Bitmap startBitmap;
    private Bitmap midBitmap;
    private Bitmap endBitmap;

    public RoutePathView(Context context) {
        this(context,null);
    }

    public RoutePathView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoutePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);

        bitmapPaint = new Paint();
    }

    // 设置Path路径的样式
    public void setPathStyle(int color,float width){
        pathPaint.setColor(color);
        pathPaint.setStrokeWidth(width);
    }

    /**
     * An id of 0 skips that slot, leaving its earlier bitmap (or null, which hides the marker) in
     * place.
     */
    public void loadBitmaps(Context context,int startBitmapId,int midBitmapId,int endBitmapId){
        if (startBitmapId != 0){
            startBitmap = BitmapCache.getBitmapById(context,startBitmapId);
        }
        if (midBitmapId != 0){
            midBitmap = BitmapCache.getBitmapById(context,midBitmapId);
        }
        if (endBitmapId != 0){
            endBitmap = BitmapCache.getBitmapById(context,endBitmapId);
        }
    }

    // 传入 路径数据
    public void setPathData(Path newPath,float[] startPos,float[] midPos,float[] endPos){
        // Arrays and path are kept by reference, so later changes by the caller show up on the
        // next redraw.
        this.path = newPath;
        this.startPos = startPos;
        this.midPos = midPos;
        this.endPos = endPos;

        this.offsetX = 0;
        this.offsetY = 0;

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX,offsetY);

        if (path != null){
            canvas.drawPath(path,pathPaint);
        }

        // Each marker is drawn only if both its coordinates and its bitmap are set, centered by
        // subtracting half the bitmap size.
        if (startPos != null && startBitmap != null){
            canvas.drawBitmap(startBitmap,startPos[0]- startBitmap.getWidth()/2,startPos[1]-startBitmap.getHeight()/2,bitmapPaint);
        }
        if (midPos != null && midBitmap != null){
            canvas.drawBitmap(midBitmap,midPos[0]-midBitmap.getWidth()/2,midPos[1]-midBitmap.getHeight()/2,bitmapPaint);
        }
        // Drawn last because the rotation by endPos[2] degrees around the end point stays on the
        // canvas until restore.
        if (endPos != null && endBitmap != null){
            canvas.rotate(endPos[2],endPos[0],endPos[1]);
            canvas.drawBitmap(endBitmap,endPos[0]-endBitmap.getWidth()/2,endPos[1]-endBitmap.getHeight()/2,bitmapPaint);
        }

        // Undoes both the translate and the end-marker rotation, leaving the canvas as it was
        // passed in.
        canvas.restore();
    }
}
