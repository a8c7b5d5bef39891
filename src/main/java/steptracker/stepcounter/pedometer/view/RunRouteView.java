/*
 * Live route view built on BaseRouteView: the route is either loaded in one go from a point list
 * (setPath) or grown one step at a time from the current end point (moveBy). setPosition or
 * setPath must set the end point before moveBy has any effect. The first point becomes the start
 * marker, the last the running icon, and the whole drawing can be shifted with setOffset.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import java.util.List;

public class RunRouteView extends BaseRouteView {

    private Path path;
    private Point startPoint;
    private Point endPoint;

    // 路线移动补位
    private int offsetX = 0;
    /**
     * Shift applied in drawPath; setOffset stores the arguments crosswise and drawPath translates
     * by them crosswise again, so the net shift equals the arguments passed.
     */
    private int offsetY = 0;


    public RunRouteView(Context context) {
        super(context);
        path = null;
        initLayer();
    }

    private void initLayer(){
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Clears route, markers and shift without calling invalidate, so the view keeps showing the
     * old route until the next redraw.
     */
    public void reset(){
        path = null;
        offsetX = 0;
        offsetY = 0;
        startPoint = null;
        endPoint = null;
    }

    /**
     * E.g. setOffset(30, 50) stores offsetX=50, offsetY=30, and drawPath then translates by (30,
     * 50).
     */
    public void setOffset(int offsetX,int offsetY){
        Log.e("myLogs", "updateMove:"+offsetX+":"+offsetY);
        this.offsetX = offsetY;
        this.offsetY = offsetX;
        invalidate();
    }

    // 平移 一段路径
    public void moveBy(int dx,int dy,float runAngle,boolean refresh){
        // With no end point there is nothing to move from, so the step is dropped.
        if (endPoint == null){
            return;
        }
        // 重置结束点的位置，画线
        Point movePoint = new Point();
        movePoint.x = endPoint.x+dx;
        movePoint.y = endPoint.y+dy;
        endPoint = movePoint;

        // If no path exists yet, the moved point starts a new path and becomes the start marker.
        // E.g. end (10,10) with moveBy(5,-3) gives (15,7) as the new start.
        if (path != null){
            path.lineTo(endPoint.x,endPoint.y);
        }else {
            path = new Path();
            path.moveTo(endPoint.x,endPoint.y);
            startPoint = new Point();
            startPoint.x = endPoint.x;
            startPoint.y = endPoint.y;
        }

        this.runAngle = runAngle;
        // Passing false lets callers add several steps and redraw once.
        if (refresh){
            invalidate();
        }

    }

    /**
     * Translates first so the line and both markers shift together. The start marker comes before
     * the runner because drawRunner leaves the canvas rotated.
     */
    @Override
    protected void drawPath(Canvas canvas) {
        // 修正路径 起点 运动点位置
        canvas.translate(offsetY,offsetX);

        if (path != null){
            canvas.drawPath(path,linePaint);
        }
        drawStart(canvas,startPoint);
        drawRunner(canvas,endPoint);


    }

    /**
     * Copies the point into a new object, so later changes to the caller's point do not move the
     * runner.
     */
    public void setPosition(Point point, float angle){
        endPoint = new Point();
        endPoint.x = point.x;
        endPoint.y = point.y;
        this.runAngle = angle;
        invalidate();
    }


    /**
     * A one-point list makes that point both start and end. An empty list yields an empty Path and
     * leaves the old start and end points in place.
     */
    public void setPath(List<Point> path, float runAngle){
        this.path = new Path();
        for (int i = 0;i < path.size();i++){
            Point point = path.get(i);
            if (i == 0){
                // 起点
                startPoint = new Point();
                startPoint.x = point.x;
                startPoint.y = point.y;

            }
            // Not else-linked to the i==0 branch, so a single point sets both markers.
            if (i == path.size()-1){
                // 结束点
                endPoint = new Point();
                endPoint.x = point.x;
                endPoint.y = point.y;
            }
            if (i == 0){
                // 起点
                this.path.moveTo(point.x,point.y);
            }else {
                this.path.lineTo(point.x,point.y);
            }
        }
        this.runAngle = runAngle;
        invalidate();
    }


}
