/*
 * Shows a workout route on a small map that ignores gestures and touches. setMapRouteInfo stores
 * the route weakly along with its bounds. BUILD_ROUTE messages, which are also sent when the map
 * is ready, when the view is attached or when its measured size changes, make updateRoute fit the
 * camera to those bounds and, if the camera or size changed, start a RouteBuilderThread. That
 * thread projects each route point to pixels through a QuadMapper built from the four corners of
 * the bounds, stores the Path and endpoints on the route, and sends DRAW_ROUTE, which hands them
 * to the RoutePathView overlay. A placeholder image covers the map until the map reports that it
 * has loaded.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.utils.QuadMapper;

import unnamed.GeoPoint;
import unnamed.Workout2;

public class RouteTrackerView extends MapView implements WeakHandler.MessageCallback, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    /**
     * Builds the route Path off the calling thread. It holds the view and the route weakly and
     * quits quietly if either has been collected.
     */
    static class RouteBuilderThread extends Thread {
        final WeakReference<RouteTrackerView> viewRef;
        final WeakReference<Workout2> routeRef;
        final QuadMapper projection;
        final int width, height;

        public RouteBuilderThread(RouteTrackerView view, Workout2 route, QuadMapper projection,
                                  int width, int height) {
            viewRef = new WeakReference<RouteTrackerView>(view);
            routeRef = new WeakReference<Workout2>(route);
            this.projection = projection;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            Workout2 route = routeRef.get();
            if (route == null) {
                return;
            }

            if (route.points == null) {
                return;
            }

            int size = route.points.size();
            Path path = new Path();
            float[] pathXs = null;
            float[] pathYs = null;
            if (size > 0) {
                // The first point starts the path and is kept in pathXs, and the last point is
                // kept in pathYs. With one point both hold the same array; an empty point list
                // leaves an empty path and both arrays null.
                float[] p = projection.mapToPoint(route.points.get(0));
                pathXs = p;
                path.moveTo(p[0], p[1]);
                if (size == 1) {
                    pathYs = p;
                }
            }
            for (int i = 1; i < size; i++) {
                float[] p = projection.mapToPoint(route.points.get(i));
                path.lineTo(p[0], p[1]);
                if (i == size - 1) {
                    pathYs = p;
                }
            }

            RouteTrackerView view = viewRef.get();
            if (view == null) {
                return;
            }
            // only the most recently started builder publishes its result
            if (view.routeThread != Thread.currentThread()) {
                return;
            }
            route.path = path;
            // Records the size the path was built for in startIndex and endIndex; updateRoute
            // compares these with the current size to decide whether to rebuild.
            route.startIndex = width;
            route.endIndex = height;
            route.pathXs = pathXs;
            route.pathYs = pathYs;
            // Drawing is requested through the handler instead of being done here, so the overlay
            // update runs on the handler's thread.
            view.sendMessage(DRAW_ROUTE);
            view.routeThread = null;
        }
    }

    final static int BUILD_ROUTE = 1;
    final static int DRAW_ROUTE = 2;

    float routeWidthScale = 2.0f;
    boolean imageHidden;
    GoogleMap map = null;
    CameraPosition lastCameraPosition = null;
    float density;
    int viewWidth = 0;
    int viewHeight = 0;
    int mapType = 1;
    int routeColor = Color.parseColor("#D6FD45");
    int overlayColor = Color.parseColor("#6601070F");
    LatLngBounds routeBounds = null;
    float zoomLevel = -1f;
    ImageView placeholderView;
    RoutePathView markerView;
    /**
     * Volatile because builder threads read it to check whether they are still the latest.
     * Assigning a new thread makes an older one discard its result.
     */
    volatile RouteBuilderThread routeThread;
    int mapRealSize;
    int mapShowSize;

    /**
     * Weak, so the caller must keep the route alive; once it is collected, updateRoute and
     * drawRoute return without doing anything.
     */
    WeakReference<Workout2> mapRouteRef;

    WeakHandler<RouteTrackerView> handler = new WeakHandler<RouteTrackerView>(this);

    public RouteTrackerView(Context context) {
        this(context, null);
    }

    public RouteTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        placeholderView = new ImageView(context);
        placeholderView.setImageResource(R.drawable.route_default);
        markerView = new RoutePathView(context);
        markerView.loadBitmaps(context, R.drawable.ic_wp_route_start_small,
                R.drawable.ic_wp_route_end_small, 0);
        Resources res = context.getResources();
        mapRealSize = res.getDimensionPixelSize(R.dimen.map_real_size);
        mapShowSize = res.getDimensionPixelSize(R.dimen.map_show_size);
        getMapAsync(this);
    }

    /**
     * Skips the send when the same message is already queued, so several triggers before it is
     * handled cause only one rebuild.
     */
    private void sendMessage(int what) {
        if (!handler.hasMessages(what)) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Needs the map, a measured size and a live route. If any of these is missing it returns, and
     * a later BUILD_ROUTE retries.
     */
    private void updateRoute() {
        if (map == null) {
            return;
        }
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (mapRouteRef == null || mapRouteRef.get() == null) {
            return;
        }
        Workout2 route = mapRouteRef.get();

        // With this overload, the two padding arguments are the width and height of the box the
        // bounds are fitted into, and the final 0 is the padding. For example, a mapShowSize of
        // 200 fits the route into a 160 × 160 px box.
        int padding = (int) (mapShowSize * 0.8f);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                routeBounds,
                padding, padding, 0));
        // The camera position is compared below by reference, not by value.
        CameraPosition newCameraPos = map.getCameraPosition();
        // rebuild the path only when the camera or the view size changed
        if (newCameraPos != lastCameraPosition || viewWidth != route.startIndex
                || viewHeight != route.endIndex || route.path == null) {
            lastCameraPosition = newCameraPos;
            Projection proj = map.getProjection();
            LatLng southwest = routeBounds.southwest;
            LatLng northeast = routeBounds.northeast;
            // The other two corners are formed from the latitudes and longitudes of the bounds, so
            // all four corners get screen points for the mapper.
            LatLng southeast = new LatLng(southwest.latitude, northeast.longitude);
            LatLng northwest = new LatLng(northeast.latitude, southwest.longitude);
            Point sw = proj.toScreenLocation(southwest);
            Point se = proj.toScreenLocation(southeast);
            Point nw = proj.toScreenLocation(northwest);
            Point ne = proj.toScreenLocation(northeast);
            QuadMapper projection = new QuadMapper(new GeoPoint(southwest), new GeoPoint(northwest),
                    new GeoPoint(northeast), new GeoPoint(southeast),
                    sw, nw, ne, se);
            // Replacing routeThread makes any builder still running see that it is no longer
            // current and drop its result.
            routeThread = new RouteBuilderThread(this, route,
                    projection, viewWidth, viewHeight);
            routeThread.start();
        } else {
            // The path cached for this camera and size is drawn again without rebuilding.
            drawRoute();
        }
    }

    private void drawRoute() {
        if (mapRouteRef == null) {
            return;
        }
        Workout2 route = mapRouteRef.get();
        if (route == null) {
            return;
        }
        markerView.setPathData(route.path, route.pathXs, route.pathYs, null);
    }


    @Override
    public void onMapLoaded() {
        // Set so that addOverlayViews won't put the placeholder back once the map has loaded.
        imageHidden = true;
        if (placeholderView.getVisibility() != View.INVISIBLE) {
            placeholderView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case BUILD_ROUTE:
                updateRoute();
                break;
            case DRAW_ROUTE:
                drawRoute();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        map.setOnMapLoadedCallback(this);
        UiSettings settings = map.getUiSettings();
        settings.setMapToolbarEnabled(false);
        // Gestures and the toolbar are off, and touches are also intercepted below, so the map is
        // display only.
        settings.setAllGesturesEnabled(false);
        map.setMapType(mapType);
        // Covers the case where the route arrived before the map was ready.
        sendMessage(BUILD_ROUTE);
    }

    public void addOverlayViews() {
        if (placeholderView.getParent() != this && !imageHidden) {
            // Centers the image in the shown area: a real size of 300 and a show size of 200 give
            // 50 px of padding on each side.
            int padding = (mapRealSize - mapShowSize) / 2;
            placeholderView.setPadding(padding, padding, padding, padding);
            addView(placeholderView, mapRealSize, mapRealSize);
        }
        if (markerView.getParent() != this) {
            markerView.setBackgroundColor(overlayColor);
            // The route stroke width is 2 dp converted to pixels.
            markerView.setPathStyle(routeColor, routeWidthScale * density);
            addView(markerView, mapRealSize, mapRealSize);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sendMessage(BUILD_ROUTE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued builds and draws; a builder that is already running can still post
        // DRAW_ROUTE.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch away from the child views.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces both dimensions to mapRealSize while keeping the parent's measure mode.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mapRealSize,
                MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mapRealSize,
                MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();
        int newHeight = getMeasuredHeight();
        // A size change invalidates the cached path, so a rebuild is queued.
        if (viewWidth != newWidth || viewHeight != newHeight) {
            viewWidth = newWidth;
            viewHeight = newHeight;
            sendMessage(BUILD_ROUTE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        // Reports a click but returns false, leaving the event unconsumed.
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    public void setMapRouteInfo(Workout2 mapRoute) {
        mapRouteRef = new WeakReference<Workout2>(mapRoute);
        addOverlayViews();
        // Southwest is (bottom, left) and northeast is (top, right) of the route's metrics, so the
        // route must carry routeMetrics.
        routeBounds = new LatLngBounds(new LatLng(mapRoute.routeMetrics.bottom, mapRoute.routeMetrics.left),
                new LatLng(mapRoute.routeMetrics.top, mapRoute.routeMetrics.right));
        sendMessage(BUILD_ROUTE);
    }
}
