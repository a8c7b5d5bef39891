/*
 * Shows a live run route on a Google map, drawn either as map polylines and markers or, while a
 * RunRouteView overlay is shown, as a screen-space path drawn by that overlay. Location broadcasts
 * make appendNewLocations copy new RouteTracker points into a PolylineOptions buffer. Handler
 * messages then redraw the map overlays, recentre the camera, or reproject the whole route to
 * screen points for the overlay. The camera is set up only after the map is ready and the view has
 * been drawn with a size, and overlay redraws return early until then. A user gesture stops
 * following, and resumeFollowing restarts it.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.RouteTracker;

import unnamed.GeoPoint;
import unnamed.LongitudeSpan;

public class LocationLiveTrackerView extends MapView
        implements ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {

    /**
     * Message codes for the handler; handleMessage2 has one case for each of these four codes.
     */
    private static final int MSG_REDRAW_OVERLAYS = 1;
    private static final int MSG_CENTER_MAP = 2;
    private static final int MSG_POINTS_MGR_ATTACHED = 4;
    private static final int MSG_UPDATE_MINI_MAP = 5;

    /**
     * Screen density, used to scale both the zoom formula and the polyline width into device
     * pixels.
     */
    private float displayDensity;
    private float lineWidthFactor = 6f;
    /**
     * position of last location update
     */
    private Point lastScreenPoint;
    /**
     * Coordinate of the route view's reference point, kept paired with lastScreenPoint so
     * onCameraMove can measure how far the map has shifted on screen.
     */
    private LatLng lastLatLng;
    /**
     * Last coordinate already drawn into the route view; appendNewLocations projects it again to
     * get the start of the next segment.
     */
    private LatLng tailLatLng;
    float strokeWidth = 6.5f;
    float pointRadius = 4f;
    Marker startMarker;
    Marker runningMarker;
    Marker trailMarker;
    GoogleMap googleMap = null;
    int viewWidth = 0;
    int viewHeight = 0;
    int mapType = 1;
    int routeColor = Color.parseColor("#33DF93");
    double lastLatitude = 0;
    double lastLongitude = 0;
    /**
     * Set once by updateCamera, and only when googleMap is non-null, so updateOverlays relies on
     * it to know the map exists.
     */
    boolean cameraInitialized = false;
    public boolean followEnabled = true;
    private Polyline currentPolyline;
    LatLng cameraTarget = null;
    float cameraBearing = -1f;
    float cameraZoom = -1f;
    float cameraTilt = -1f;
    boolean zoomNeedsUpdate = false;
    /**
     * A polyline is archived once it holds more than this many points, so the live polyline's
     * point list stays bounded.
     */
    final int maxPointsPerLine = 100;
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * Buffer for the live segment: every new tracker point is added here first and copied into
     * currentPolyline on the next overlay redraw.
     */
    private PolylineOptions currentLineOptions = new PolylineOptions();
    /**
     * Count of tracker points already copied into the buffer; appendNewLocations starts from this
     * index, so each point is added only once.
     */
    public int drawnPointCount = 0;
    ActBroadCastReceiver<LocationLiveTrackerView> broadcastReceiver = null;
    WeakHandler<LocationLiveTrackerView> handler = new WeakHandler<>(this);
    RunRouteView routeView;
    boolean shouldSkipDraw;

    public LocationLiveTrackerView(Context context) {
        this(context, null);
    }

    public LocationLiveTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationLiveTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be read before any zoom is computed, since getZoomLevel divides by it.
        displayDensity = context.getResources().getDisplayMetrics().density;

        // Registered here and unregistered in onDetachedFromWindow, so updates flow only while the
        // view is attached.
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter =
                new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                intentFilter);
        // The map arrives asynchronously in onMapReady; until then googleMap stays null and the
        // camera and overlay code returns early or retries.
        this.getMapAsync(this);
        // A ViewGroup skips onDraw by default; onDraw is needed here to learn the canvas size that
        // the zoom depends on.
        setWillNotDraw(false);
    }

    /**
     * Builds a camera move to the given point at the zoom that getZoomLevel fits to the route
     * span.
     */
    private CameraUpdate buildCameraUpdate(double latitude, double longitude) {
        float zoomLevel = getZoomLevel();
        LatLng target = new LatLng(latitude, longitude);

        return CameraUpdateFactory.newLatLngZoom(target, zoomLevel);
    }

    /**
     * Calls setPosition only when the coordinate really changed; the rotation is applied every
     * time.
     */
    private void updateMarkerPosition(Marker marker, double latitude, double longitude, float rotation) {
        if (marker != null) {
            LatLng position = marker.getPosition();

            if (position == null || position.latitude != latitude || position.longitude != longitude) {
                marker.setPosition(new LatLng(latitude, longitude));
            }

            marker.setRotation(rotation);
        }
    }

    /**
     * Picks the zoom at which the route span fills 80% of the view. Each axis gives 2^zoom =
     * pixels × 0.8 × degrees per world / (256 × span × density), and the smaller axis wins. For a
     * 1080×1920 canvas, density 3 and a 0.01 by 0.01 span, width gives 40500 and height gives
     * 36000, so the zoom is log2(36000) ≈ 15.14. With no size or no span it falls back to 16, and
     * it is capped at 17.
     */
    private float getZoomLevel() {
        float zoomLevel;

        if (viewHeight == 0 || viewWidth == 0 || mapInfo == null) {
            zoomLevel = 16;
        } else {
            /**
             * Compute level of detail
             */
            double zoomParam1 = (double) viewWidth * 0.8 * 360d / (256.0 * mapInfo.getWidth() * displayDensity);
            double zoomParam2 = (double) viewHeight * 0.8 * 180d / (256.0 * mapInfo.getHeight() * displayDensity);
            double mipLevel = Math.min(zoomParam1, zoomParam2);
            double level = Math.log(mipLevel) / Math.log(2d);

            zoomLevel = (float) level;
            zoomLevel = zoomLevel > 17 ? 17 : zoomLevel;
        }

        /**
         * We always reset zoomNeedsUpdate when requested
         */
        zoomNeedsUpdate = false;

        return zoomLevel;
    }

    // Zooms once the map and the view size are known; until then asks for another draw.

    private void updateCamera() {
        if (cameraInitialized) {
            return;
        }

        // onDraw calls this method, so postInvalidate makes it run again on the next frame until
        // both the map and the view size are present.
        if (googleMap == null || viewWidth == 0 || viewHeight == 0) {
            postInvalidate();
            return;
        }
        float zoomLevel = getZoomLevel();

        googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));

        CameraPosition position = googleMap.getCameraPosition();
        cameraBearing = position.zoom;
        cameraZoom = position.bearing;
        cameraTilt = position.tilt;
        cameraTarget = position.target;

        // Overlays are drawn only once the camera is initialized, so the first redraw is queued
        // here.
        handler.sendEmptyMessage(MSG_REDRAW_OVERLAYS);
        cameraInitialized = true;
    }

    /**
     * Used before the route view takes over drawing: markers and polylines are hidden so only the
     * overlay path shows. The start marker is removed and nulled rather than hidden, so
     * updateOverlays will build it again.
     */
    private void hideOverlays() {
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (routeView != null && routeView.getVisibility() == VISIBLE) {
            if (trailMarker != null) {
                trailMarker.setVisible(false);
            }

            if (runningMarker != null) {
                runningMarker.setVisible(false);
            }

            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }

            if (polylines != null) {
                for (Polyline line : polylines) {
                    if (line != null) {
                        line.setVisible(false);
                    }
                }
            }

            if (currentPolyline != null) {
                currentPolyline.setVisible(false);
            }
        }
    }

    /**
     * Route span from RouteTracker, read in onMapReady; it gives the centre used for the first
     * camera move and the size used by getZoomLevel.
     */
    LongitudeSpan mapInfo;

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Reason 1: the user moved the map, so stop following the location
        if (reason == 1) {
            followEnabled = false;
        }
    }

    /**
     * Adds a full-size RunRouteView child (-1 is MATCH_PARENT) with a translucent black
     * background, and loads every stored tracker point into the buffer. Setting drawnPointCount to
     * the list size means later broadcasts append only points that arrive after this call.
     */
    public void loadSavedRoute(Context context) {
        routeView = new RunRouteView(context);
        routeView.setBackgroundColor(0x66000000);
        addView(routeView, -1, -1);
        List<GeoPoint> points = RouteTracker.getInstance().getPoints();
        if (points != null && points.size() > 0) {
            for (GeoPoint pt : points) {
                currentLineOptions.add(new LatLng(pt.latitude, pt.longitude));
            }
            drawnPointCount = points.size();
            handler.sendEmptyMessage(MSG_REDRAW_OVERLAYS);
            handler.sendEmptyMessage(MSG_CENTER_MAP);
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)) {
            appendNewLocations();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_POINTS_MGR_ATTACHED:
                // Result of getLinePoint: the whole route projected to screen points. When the
                // route is empty, the route view is placed at the last fix instead, and all three
                // reference fields are seeded from that fix.
                if (routeView != null && msg.obj instanceof List) {
                    List<Point> points = (List<Point>) msg.obj;
                    RouteTracker routeTracker = RouteTracker.getInstance();
                    if (points.size() > 0) {
                        routeView.setPath(points, routeTracker.getLastBearing());
                    } else {
                        Location bestLocation = routeTracker.getLastFix();
                        if (bestLocation != null && googleMap != null && getVisibility() == VISIBLE) {
                            Projection projection = googleMap.getProjection();
                            LatLng latlng = new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude());
                            Point myPoint = projection.toScreenLocation(latlng);
                            routeView.setPosition(myPoint, routeTracker.getLastBearing());
                            lastScreenPoint = myPoint;
                            lastLatLng = latlng;
                            tailLatLng = latlng;
                        }
                    }
                }
                break;
            // Sent on measure and when the route view is shown; the screen projection changes in
            // both cases, so the route is projected again.
            case MSG_UPDATE_MINI_MAP:
                if (routeView != null && routeView.getVisibility() == VISIBLE) {
                    getLinePoint();
                }
                break;
            case MSG_REDRAW_OVERLAYS:
                updateOverlays();
                break;
            case MSG_CENTER_MAP:
                centerOnLocation(false);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        RouteTracker rt = RouteTracker.getInstance();
        // May be null when no route span exists yet.
        mapInfo = rt.getPolyline();

        // Center on the known route span, otherwise follow the current location
        if (mapInfo != null) {
            // getCenterY is passed as latitude and getCenterX as longitude.
            googleMap.moveCamera(buildCameraUpdate(mapInfo.getCenterY(), mapInfo.getCenterX()));
        } else {
            resumeFollowing();
        }

        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveCanceledListener(this);
        UiSettings ui = googleMap.getUiSettings();
        ui.setMapToolbarEnabled(false);
        ui.setIndoorLevelPickerEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setCompassEnabled(false);
        ui.setZoomControlsEnabled(false);
        googleMap.setMapType(mapType);
        // May still return early if the view has not been drawn yet; onDraw then finishes the
        // setup.
        updateCamera();
    }

    /**
     * Moves the camera to the last fix while following is enabled. If there is
     * no fix or the camera is not initialized yet, retries a second later.
     *
     * @param requestEvenIfAlreadyInitialized retry even when the camera is already initialized
     */
    public void centerOnLocation(boolean requestEvenIfAlreadyInitialized) {
        // The fix is read before the follow check, but nothing is done with it while following is
        // off.
        RouteTracker rt = RouteTracker.getInstance();
        Location bestLocation = rt.getLastFix();
        if (!followEnabled) {
            return;
        }

        // Without a fix or an initialized camera, it retries once a second. The hasMessages check
        // keeps a single retry pending. Once the camera is initialized, it retries only when the
        // caller forces it.
        if (bestLocation == null || !cameraInitialized) {
            if (!cameraInitialized || requestEvenIfAlreadyInitialized) {
                if (!handler.hasMessages(MSG_CENTER_MAP)) {
                    handler.sendEmptyMessageDelayed(MSG_CENTER_MAP, 1000);
                }
            }

            return;
        }

        LatLng latlng = new LatLng(bestLocation.getLatitude(),
                bestLocation.getLongitude());

        CameraUpdate camera = null;

        // The zoom never drops below 16 while following: a camera at zoom 14 moves in to 16, while
        // one at 18 stays at 18.
        float zoomLevel = googleMap.getCameraPosition().zoom;

        zoomLevel = zoomLevel < 16 ? 16 : zoomLevel;
        camera = CameraUpdateFactory.newLatLngZoom(latlng,
                zoomLevel);

        googleMap.moveCamera(camera);
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    public void setSatelliteEnabled(boolean enabled) {
        // 4 and 1 are the GoogleMap hybrid and normal map types; the value is kept so onMapReady
        // can apply it if the map is not ready yet.
        mapType = enabled ? 4 : 1;
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    /**
     * While the overlay is shown, its drawing stays in screen space and is shifted to follow a
     * pan. If the reference point was at (500, 800) and now projects to (520, 760), the route view
     * gets an offset of (20, -40).
     */
    @Override
    public void onCameraMove() {
        if (routeView != null && routeView.getVisibility() == VISIBLE) {
            if (lastLatLng != null && lastScreenPoint != null && googleMap != null) {
                Projection projection = googleMap.getProjection();
                Point point = projection.toScreenLocation(lastLatLng);
                routeView.setOffset(point.x - lastScreenPoint.x, point.y - lastScreenPoint.y);
            }
        }
    }

    /**
     * Gathers the archived polylines and the live buffer, in route order, into one coordinate
     * list, then projects them off the main thread. It always answers with
     * MSG_POINTS_MGR_ATTACHED; with no map the list is empty. The reference fields are cleared
     * first, so appendNewLocations and onCameraMove ignore them until the projection is done.
     */
    public void getLinePoint() {
        final List<Point> points = new ArrayList<>();

        if (googleMap == null) {
            handler.obtainMessage(MSG_POINTS_MGR_ATTACHED, points)
                    .sendToTarget();
            return;
        }

        /**
         * Collect all route positions and project them to screen points
         */
        final Projection projection = googleMap.getProjection();
        final List<LatLng> allPoints = new ArrayList<>();

        for (Polyline polyline : polylines) {
            if (polyline == null) {
                continue;
            }

            allPoints.addAll(polyline.getPoints());
        }

        allPoints.addAll(currentLineOptions.getPoints());
        lastScreenPoint = null;
        lastLatLng = null;
        tailLatLng = null;
        // Map polylines and markers are hidden while the overlay draws the same route.
        hideOverlays();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The tail fields are shared with the main thread, so they are set there.
                Point tailPoint = null;
                LatLng tail = null;
                // Null coordinates are skipped, so the tail is the last non-null point.
                for (int i = 0; i < allPoints.size(); i++) {
                    LatLng latlng = allPoints.get(i);

                    if (latlng != null) {
                        Point point = projection.toScreenLocation(latlng);
                        tailPoint = point;
                        tail = latlng;
                        points.add(point);
                    }
                }
                final Point lastPoint = tailPoint;
                final LatLng last = tail;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lastScreenPoint = lastPoint;
                        lastLatLng = last;
                        tailLatLng = last;
                    }
                });

                handler.obtainMessage(MSG_POINTS_MGR_ATTACHED, points)
                        .sendToTarget();
            }
        }.start();
    }

    /**
     * Redraws only the overlay when it can draw from a known tail; otherwise it redraws the map
     * overlays. Centering is requested in both cases.
     */
    public void refreshRoute() {
        if (googleMap != null && tailLatLng != null
                && routeView != null && routeView.getVisibility() == VISIBLE) {
            routeView.invalidate();
        } else {
            handler.sendEmptyMessage(MSG_REDRAW_OVERLAYS);
        }

        handler.sendEmptyMessage(MSG_CENTER_MAP);
    }

    /**
     * Appends the tracker's new points to the route, draws them on the route
     * view if it is shown and, unless drawing is skipped, requests an overlay
     * redraw and centering on the location.
     */
    public void appendNewLocations() {
        List<GeoPoint> points = RouteTracker.getInstance().getPoints();
        // Returns when the tracker has no points beyond those already copied, and also when its
        // list got shorter.
        if (points == null || drawnPointCount >= points.size()) {
            return;
        }

        int pointCount = points.size();
        Point lastPoint = null;
        Projection projection = null;
        boolean canDrawRoute = false;

        if (googleMap != null && routeView != null && routeView.getVisibility() == VISIBLE) {
            projection = googleMap.getProjection();
            canDrawRoute = true;
        }

        // With drawnPointCount 10 and 13 tracker points, indices 10 to 12 are appended and the
        // count becomes 13.
        for (int i = drawnPointCount; i < pointCount; i++) {
            GeoPoint point = points.get(i);
            LatLng latlng = new LatLng(point.latitude, point.longitude);

            currentLineOptions.add(latlng);

            /**
             * draw update to routeTrail
             */
            if (canDrawRoute) {
                Point newPoint = projection.toScreenLocation(latlng);
                float bearing = RouteTracker.getInstance().getLastBearing();
                // The first new point needs a start for its segment. When the overlay has no tail
                // yet, the overlay is placed on this point, so the move below is (0, 0). Otherwise
                // the old tail is projected again, so the segment starts where the overlay
                // stopped.
                if (lastPoint == null) {
                    if (tailLatLng == null) {
                        lastScreenPoint = newPoint;
                        lastLatLng = latlng;
                        tailLatLng = latlng;
                        routeView.setPosition(newPoint, bearing);
                        lastPoint = newPoint;
                    } else {
                        lastPoint = projection.toScreenLocation(tailLatLng);
                    }
                }

                tailLatLng = latlng;
                // The last argument tells the route view whether to draw; it is false while
                // drawing is skipped.
                routeView.moveBy(newPoint.x - lastPoint.x, newPoint.y - lastPoint.y, bearing, !shouldSkipDraw);
                lastPoint = newPoint;
            }
        }

        drawnPointCount = pointCount;

        if (!shouldSkipDraw) {
            // When the overlay draws the points, map polylines are not refreshed, because
            // updateOverlays would return early anyway.
            if (!canDrawRoute) {
                handler.sendEmptyMessage(MSG_REDRAW_OVERLAYS);
            }
            handler.sendEmptyMessage(MSG_CENTER_MAP);
        }
    }

    public void resumeFollowing() {
        followEnabled = true;
        centerOnLocation(true);
    }

    /**
     * After the overlay is reset, a fresh projection of the full route is queued so it can draw
     * the whole path again.
     */
    public void showRouteView() {
        if (routeView != null && routeView.getVisibility() != VISIBLE) {
            routeView.setVisibility(VISIBLE);
            routeView.reset();
            handler.sendEmptyMessage(MSG_UPDATE_MINI_MAP);
        }
    }

    /**
     * Pending projections are dropped, and the map overlays are redrawn at once to replace what
     * the overlay showed.
     */
    public void hideRouteView() {
        if (routeView != null && routeView.getVisibility() != INVISIBLE) {
            routeView.setVisibility(INVISIBLE);
            handler.removeMessages(MSG_UPDATE_MINI_MAP);
            routeView.reset();
        }
        updateOverlays();
    }

    /**
     * Draws the route with map objects. It runs only when the camera is initialized, this view is
     * visible, and the route view is not shown, so map objects and the overlay never draw
     * together.
     */
    public void updateOverlays() {
        long startTime = System.currentTimeMillis();

        if (!cameraInitialized) {
            return;
        }

        if (getVisibility() != VISIBLE) {
            return;
        }

        if (routeView != null && routeView.getVisibility() == VISIBLE) {
            return;
        }

        if (trailMarker != null) {
            trailMarker.remove();
            trailMarker = null;
        }

        RouteTracker routeTracker = RouteTracker.getInstance();

        /**
         * Show the finished polylines again
         */
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                if (polyline != null) {
                    if (!polyline.isVisible()) {
                        polyline.setVisible(true);
                    }
                }
            }
        }

        if (currentPolyline != null && !currentPolyline.isVisible()) {
            currentPolyline.setVisible(true);
        }

        /**
         * No current polyline, create it first
         */
        if (currentPolyline == null) {
            // The first creation, and each creation after a split, styles the buffer and adds it
            // as a new map polyline at zIndex 1.
            currentLineOptions.width(displayDensity * lineWidthFactor)
                    .zIndex(1f)
                    .color(routeColor);
            currentPolyline = googleMap.addPolyline(currentLineOptions);
        } else {
            /**
             * Replace the positions of the current polyline
             */
            currentPolyline.setPoints(currentLineOptions.getPoints());
        }

        /**
         * Start a new polyline once the current one exceeds the limit,
         * carrying over its last two points
         */
        if (currentPolyline.getPoints().size() > maxPointsPerLine) {
            polylines.add(currentPolyline);
            currentLineOptions.getPoints().clear();
            currentLineOptions.add(currentPolyline
                    .getPoints()
                    .get(currentPolyline.getPoints().size() - 2));
            currentLineOptions.add(currentPolyline
                    .getPoints()
                    .get(currentPolyline.getPoints().size() - 1));
            // Nulled so that the next redraw builds a new map polyline from the buffer.
            currentPolyline = null;
        }

        if (startMarker == null) {
            // The start marker uses index 0 of the first archived polyline, or of the live buffer
            // when nothing has been archived yet.
            List<LatLng> positions = polylines.size() > 0 ? polylines.get(0).getPoints() : currentLineOptions.getPoints();
            MarkerOptions startMarkerPoint =
                    RouteTracker.createMarkerAt(getContext(), positions,
                            0, R.drawable.ic_wp_route_start_workout);
            if (startMarkerPoint != null) {
                startMarker = googleMap.addMarker(startMarkerPoint);
            }
        } else if (!startMarker.isVisible()) {
            startMarker.setVisible(true);
        }

        if (runningMarker == null) {
            // Placed at index -1 of the live buffer, the same index used with getItemCyclic below.
            // When that yields no options, the last fix is used, if there is one.
            MarkerOptions runningMarkerOptions =
                    RouteTracker.createMarkerAt(getContext(), currentLineOptions.getPoints(), -1,
                            R.drawable.ic_wp_route_running);
            if (runningMarkerOptions == null) {
                Location myLocation = routeTracker.getLastFix();
                if (myLocation != null) {
                    runningMarkerOptions = RouteTracker.createMarker(getContext(),
                            R.drawable.ic_wp_route_running);

                    runningMarkerOptions.position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    runningMarkerOptions.rotation(myLocation.getBearing());
                }
            }

            if (runningMarkerOptions != null) {
                // Drawn above the route lines, which use zIndex 1.
                runningMarkerOptions.zIndex(100f);
                runningMarker = googleMap.addMarker(runningMarkerOptions);
            }
        } else {
            if (!runningMarker.isVisible()) {
                runningMarker.setVisible(true);
            }

            LatLng lastPoint =
                    RouteTracker.getItemCyclic(currentLineOptions.getPoints(), -1);
            if (lastPoint == null) {
                Location myLocation = routeTracker.getLastFix();
                if (myLocation == null) {
                    return;
                }
                updateMarkerPosition(runningMarker, myLocation.getLatitude(), myLocation.getLongitude(),
                        routeTracker.getLastBearing());

            } else {
                updateMarkerPosition(runningMarker, lastPoint.latitude, lastPoint.longitude,
                        routeTracker.getLastBearing());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending redraw, centering and projection messages, so none run after detach.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in the constructor; a closed screen gets no more locations.
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas size is what getZoomLevel fits the route span into.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        updateCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Removing the pending message first merges repeated measures into a single reprojection.
        handler.removeMessages(MSG_UPDATE_MINI_MAP);
        handler.sendEmptyMessage(MSG_UPDATE_MINI_MAP);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any queued redraw is dropped. A new one, together with resumed following, is queued only
        // when the view becomes visible with the camera already set up.
        handler.removeMessages(MSG_REDRAW_OVERLAYS);
        if (visibility == VISIBLE) {
            if (cameraInitialized) {
                handler.sendEmptyMessage(MSG_REDRAW_OVERLAYS);
                resumeFollowing();
            }
        }
    }

    /**
     * While set, appendNewLocations still records new points but neither draws them nor queues a
     * redraw or centering.
     */
    public void setShouldSkipDraw(boolean shouldSkipDraw) {
        this.shouldSkipDraw = shouldSkipDraw;
    }
}
