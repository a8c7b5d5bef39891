/*
 * Abstract base view that draws a route: onDraw hands the canvas to the subclass's drawPath, which
 * strokes its line with the shared linePaint and places markers through drawStart and drawRunner.
 * Both marker bitmaps and the paint are set up once in the constructor, so they exist before any
 * draw. Subclasses set runAngle, and drawRunner reads it to turn the runner icon.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import com.jiu.bjjbstep.R;

import com.obrobex.funnyad.effects.DensityUtil;
import steptracker.stepcounter.pedometer.utils.BitmapCache;

public abstract class BaseRouteView extends View {


    //路径参数
    protected Paint linePaint;
    private Bitmap runBitmap;
    private Bitmap startBitmap;
    /**
     * Rotation in degrees for the runner bitmap, applied around the runner point in drawRunner.
     */
    protected float runAngle = 0;

    private String pathColor = "#33DF93";//路径颜色

    public BaseRouteView(Context context) {
        super(context);
        initPaints();
    }

    private Bitmap loadBitmap(Context context,int resId){
        return BitmapCache.getBitmapById(context,resId);
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor(pathColor));
        linePaint.setStyle(Paint.Style.STROKE);
        // Initial width is 6dp converted to pixels, so the line looks the same thickness on any
        // screen density.
        linePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 6f));
        linePaint.setAntiAlias(true);

        runBitmap = loadBitmap(getContext(), R.drawable.ic_wp_route_running);

        startBitmap = loadBitmap(getContext(), R.drawable.ic_wp_route_start_workout);

    }



    /**
     * Called from every onDraw; subclasses draw the line and markers here.
     */
    protected abstract void drawPath(Canvas canvas);


    protected void drawStart(Canvas canvas,Point startPoint){
        if (startBitmap != null && startPoint != null){
            // Centers the icon on the point; e.g. a 40px-wide bitmap at x=100 is drawn from left
            // 80 (integer halves).
            canvas.drawBitmap(startBitmap,startPoint.x -startBitmap.getWidth()/2,startPoint.y-startBitmap.getHeight()/2,new Paint());
        }
    }


    protected void drawRunner(Canvas canvas,Point runPoint){
        if (runBitmap != null && runPoint != null){
            // The rotation is left on the canvas after the call, so callers draw this marker after
            // anything that must stay unrotated.
            canvas.rotate(runAngle,runPoint.x,runPoint.y);
            canvas.drawBitmap(runBitmap,runPoint.x-runBitmap.getWidth()/2,runPoint.y - runBitmap.getHeight()/2,new Paint());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPath(canvas);
    }

    /**
     * Takes raw pixels with no dp conversion, unlike the 6dp default.
     */
    public void setLineWidth(int width){
        linePaint.setStrokeWidth(width);
    }

    /**
     * An empty string keeps the previous color but still re-applies it; a non-empty string that
     * Color.parseColor cannot read throws IllegalArgumentException.
     */
    public void setPathColor(String pathColor) {
        if (!TextUtils.isEmpty(pathColor)){
            this.pathColor = pathColor;
        }
        if (linePaint != null){
            linePaint.setColor(Color.parseColor(this.pathColor));
        }
    }
}
