/*
 * Shows the tracked route on a Google Maps view and keeps it current as local location-update
 * broadcasts arrive. The constructor registers the broadcast receiver and requests the map.
 * onMapReady stores the map, places the first camera and installs listeners, and each onDraw
 * passes the view size to updateCamera, which fits the zoom to the route once and then sets
 * mapReady. A broadcast queues message 1, which redraws the dimming overlay, route polyline and
 * markers through updateMarkers, and message 2, which moves the camera to the last fix through
 * updateLocation. A user gesture stops that following and can reveal a center button, while
 * recenter and setInWorkout turn following back on.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveCanceledListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.jiu.bjjbstep.R;

import java.io.ByteArrayOutputStream;

import steptracker.stepcounter.pedometer.utils.RouteTracker;

import unnamed.GeoPoint;
import unnamed.LongitudeSpan;

public class LocationTrackerView extends MapView implements ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback, OnCameraIdleListener, OnCameraMoveStartedListener, OnMapReadyCallback, OnCameraMoveCanceledListener {

    /**
     * Each is created at most once by updateMarkers; after that the start marker is left alone and
     * the end marker is only moved.
     */
    com.google.android.gms.maps.model.Marker startMarker;
    com.google.android.gms.maps.model.Marker endMarker;
    /**
     * Route bounds read in onMapReady; its center places the first camera and its width and height
     * feed getZoomLevel.
     */
    LongitudeSpan routeSource;
    /**
     * Stroke width in dp; updateMarkers multiplies it by density when the polyline is first added.
     */
    float routeWidth = 6;
    float innerWidth = 6.5f;
    float outerWidth = 4;

    /**
     * Tile overlay transparency, where 0 shows the black tiles fully and 1 hides them, so starting
     * at 1 means no dimming until setTransparency lowers it.
     */
    protected float transparency;

    /**
     * One tile shared by every provider and every view, built on first request under tileLock.
     */
    private static Tile blackTile = null;
    private static final byte[] tileLock = new byte[0];

    // supplies one shared opaque black tile used to dim the map under the route
    static class BlackTileProvider implements TileProvider {

        /**
         * Returns the same tile whatever the coordinates and zoom, so the overlay covers the whole
         * map in a uniform black.
         */
        @Override
        public Tile getTile(int x, int y, int zoom) {
            if (blackTile == null) {
                synchronized (tileLock) {
                    // Checked again under the lock so a thread that waited behind another does not
                    // build a second tile.
                    if (blackTile == null) {
                        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(0xff000000);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Tile takes encoded image bytes, so the bitmap is written out as PNG
                        // rather than passed as pixels.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        blackTile = new Tile(16, 16, stream.toByteArray());
                    }
                }
            }
            return blackTile;
        }

    }

    /**
     * Added on the first updateMarkers call; later calls only change its transparency.
     */
    com.google.android.gms.maps.model.TileOverlay tileOverlay;
    GoogleMap map;
    /**
     * Canvas size taken in onDraw; while either is 0, getZoomLevel falls back to 17 and
     * updateCamera keeps waiting.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    float density;
    /**
     * Camera zoom, bearing and tilt recorded by updateCamera after the first fit, -1 until then;
     * onCameraIdle compares against them and restoreCameraPosition returns to them.
     */
    float zoom;
    float bearing;
    float tilt;

    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    int routeColor = Color.parseColor("#33DF93");
    int lightColor = Color.parseColor("#88FFB0");
    int greenColor = Color.parseColor("#0BD14E");
    int pinkColor = Color.parseColor("#FFAAB6");
    int redColor = Color.parseColor("#FF0025");

    /**
     * Added once with width, z-index and color; later updates only replace its points.
     */
    com.google.android.gms.maps.model.Polyline routePolyline;
    int frameCount = 0;

    /**
     * Set only by updateCamera, once both the map and the view size are known; updateMarkers, the
     * camera move in updateLocation and onVisibilityChanged all wait on it.
     */
    boolean mapReady = false;
    ActBroadCastReceiver<LocationTrackerView> localReceiver = null;
    /**
     * Messages sent here come back through handleMessage2: 1 redraws the map content, 2 follows
     * the location.
     */
    WeakHandler<LocationTrackerView> handler;

    /**
     * During a workout no start marker is added, and the end marker uses the running icon and can
     * fall back to the last fix.
     */
    boolean inWorkout = false;

    public LocationTrackerView(Context context) {
        this(context, null);
    }

    public LocationTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        transparency = 1f;

        handler = new WeakHandler<>(this);

        // -1 marks the home camera as not yet recorded.
        zoom = -1;
        bearing = -1;
        tilt = -1;

        localReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter fitter = new IntentFilter();
        fitter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        // Registration happens only here and is undone in onDetachedFromWindow, which also clears
        // localReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, fitter);

        // onMapReady follows asynchronously; drawing must stay enabled because onDraw is what
        // supplies the size updateCamera needs.
        getMapAsync(this);
        setWillNotDraw(false);
    }

    private CameraUpdate newCameraAt(double lat, double lng) {
        CameraUpdate update;
        update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), getZoomLevel());
        return update;
    }

    /**
     * Sets the position only when it differs exactly from the current one; a bearing of exactly 0
     * is taken as no heading and leaves the rotation as it is.
     */
    private void updateMarker(Marker marker, double lat, double lng, float bearing) {
        if (marker == null) {
            return;
        }
        LatLng markerPos = marker.getPosition();
        if (markerPos == null || markerPos.latitude != lat || markerPos.longitude != lng) {
            marker.setPosition(new LatLng(lat, lng));
        }
        if (bearing != 0) {
            // turn the marker to the heading
            marker.setRotation(bearing);
        }
    }

    // zoom at which the route span fills 80% of the view, or 17 while size or route is unknown
    private float getZoomLevel() {
        float zoom = 17;
        if  (viewHeight != 0 &&  viewWidth != 0 && routeSource != null) {
            // At zoom z the world is 256 * 2^z dp across 360 degrees of longitude, so the zoom at
            // which 80% of the view spans the route is log2 of this ratio; height is treated the
            // same way against 180 degrees. Example: 1080 px wide, density 3, span 0.01 gives 1080
            // * 0.8 * 360 / (256 * 0.01 * 3) = 40500, about zoom 15.3. The smaller of the two
            // zooms wins so both spans fit.
            float zx = (float) (Math.log(viewWidth * 0.8 * 360.0 / (256 * routeSource.getWidth() * density)) / Math.log(2));
            float zy = (float) (Math.log(viewHeight * 0.8 * 180.0 / (256 * routeSource.getHeight() * density))/ Math.log(2));
            zoom = Math.min(zx, zy);
        }
        return zoom;
    }

    @Override
    public void onAction(Context ctx, String action, Intent intent) {
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action)) {
            // Queued in this order, so the redraw runs before the camera follows the new fix.
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 1:
                // refresh overlay, route and markers
                updateMarkers();
                break;
            case 2:
                // follow the current location
                updateLocation(false);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        // Fetched only here, so getZoomLevel works from the route as it was when the map became
        // ready.
        routeSource = RouteTracker.getInstance().getPolyline();
        if (routeSource != null) {
            // Y is passed as latitude and X as longitude.
            map.moveCamera(newCameraAt(routeSource.getCenterY(), routeSource.getCenterX()));
        } else {
            // With no route yet the camera follows the last fix instead; before the map is ready
            // this schedules retries of message 2.
            recenter();
        }

        map.setOnCameraIdleListener((OnCameraIdleListener) this);
        map.setOnCameraMoveStartedListener((OnCameraMoveStartedListener) this);
        map.setOnCameraMoveCanceledListener((OnCameraMoveCanceledListener) this);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        map.setMapType(mapType);
        // Does the initial fit now if the view has already been drawn; otherwise it requests a
        // redraw and the fit happens from onDraw.
        updateCamera();
    }

    /**
     * Animates to the last fix when following is on and the map is ready. Otherwise, if the map is
     * not ready or the call is forced, message 2 is scheduled a second later, so message-driven
     * calls retry every second until the map is ready; once it is, an unforced call with no fix
     * just returns.
     */
    public void updateLocation(boolean force) {
        Location location = RouteTracker.getInstance().getLastFix();
        if (!followLocation) {
            return;
        }
        if (location != null && mapReady) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            // Keeps the user's zoom when it is closer than 17; for example 15 becomes 17 and 18
            // stays 18.
            float ztmp = map.getCameraPosition().zoom;
            // never zoom out further than street level
            if (ztmp < 17) {
                    ztmp = 17;
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latlng, ztmp);
            map.animateCamera(cu);
        } else {
            if (!mapReady || force) {
                // Keeps at most one retry pending.
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only gestures stop following; the view's own camera animations report other reasons and
        // leave it on.
        if(reason == REASON_GESTURE) {
            userInteracting = true;
            followLocation = false;
        }

    }

    @Override
    public void onCameraMoveCanceled() {
        userInteracting = false;
    }

    @Override
    public void onCameraIdle() {
        // Without a center button there is nothing to update.
        if (map != null && centerButton != null) {
            // Compared exactly with the saved home camera, so any pan, zoom, rotation or tilt
            // shows the button.
            CameraPosition cp = map.getCameraPosition();
            // the center button is only shown once the camera left its initial position
            if (cp.zoom == zoom && cp.target.equals(lastCenter) && cp.bearing == bearing && cp.tilt == tilt) {
                centerButton.setVisibility(View.INVISIBLE);
            } else {
                centerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True from the start of a gesture until the move is cancelled or the view is hidden.
     */
    protected boolean userInteracting;
    /**
     * Camera target saved by updateCamera together with zoom, bearing and tilt.
     */
    LatLng lastCenter;

    /**
     * Animates back to the saved home camera; arriving there hides the center button through
     * onCameraIdle.
     */
    public void restoreCameraPosition() {
        if (map != null) {
            CameraPosition ca = new CameraPosition.Builder()
                    .target(lastCenter)
                    .bearing(bearing)
                    .tilt(tilt)
                    .zoom(zoom)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(ca));
        }
    }

    /**
     * On at start, off after a user gesture, and back on through recenter or setInWorkout;
     * updateLocation moves the camera only while it is on.
     */
    private boolean followLocation = true;
    private View centerButton;

    public void setCenterBtn(View btn) {
        centerButton = btn;
    }

    /**
     * Forced so that, before the map is ready, a retry is scheduled instead of the request being
     * dropped.
     */
    public void recenter() {
        followLocation = true;
        updateLocation(true);
    }

    /**
     * Skips all work while the map is not ready or the view is hidden; onVisibilityChanged queues
     * a redraw when it is shown again. Dimming tiles sit at z-index 0.5, under the route at 1.
     */
    protected void updateMarkers() {
        if (!mapReady) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        RouteTracker tracker = RouteTracker.getInstance();

        // dimming tile overlay
        if (tileOverlay == null) {
            TileOverlayOptions options = new TileOverlayOptions();
            options.fadeIn(false)
                    .transparency(transparency)
                    .tileProvider(new BlackTileProvider())
                    .zIndex(0.5f);
            tileOverlay = map.addTileOverlay(options);
        } else {
            tileOverlay.setTransparency(transparency);
        }

        // draw route
        PolylineOptions options = tracker.getMapPolyline();
        // The options are fetched fresh on each call, but their styling is used only when the
        // polyline is first added; later only their points are copied.
        if (routePolyline == null) {
            options.width(density * routeWidth)
                    .zIndex(1)
                    .color(routeColor);
            routePolyline = map.addPolyline(options);
        } else {
            routePolyline.setPoints(options.getPoints());
        }


        // draw markers
        if (!inWorkout && startMarker == null) {
            // If the tracker returns no options, the start marker is tried again on the next
            // redraw.
            MarkerOptions mo = tracker.createMarkerFor(getContext(), 0, R.drawable.ic_wp_route_start);
            if (mo != null) {
                startMarker = map.addMarker(mo);
            }
        }

        if (endMarker == null) {
            // The icon is picked only when the end marker is created, so changing inWorkout later
            // does not swap it.
            int mkRes = (inWorkout) ? R.drawable.ic_wp_route_running : R.drawable.ic_wp_route_end;

            Context context = getContext();
            MarkerOptions mo = tracker.createMarkerFor(context, -1, mkRes);
            // During a workout with no marker options yet, the marker is placed at the last fix
            // and turned to its bearing.
            if (inWorkout && mo == null) {
                Location last = tracker.getLastFix();
                if (last != null) {
                    mo = RouteTracker.createMarker(context, mkRes);
                    mo.position(new LatLng(last.getLatitude(), last.getLongitude()));
                    mo.rotation(last.getBearing());
                }
            }
            if (mo != null) {
                endMarker = map.addMarker(mo);
            }
        } else {
            // An existing end marker moves to the tracker's point, or during a workout to the last
            // fix when there is no point.
            GeoPoint p = tracker.getPoint(-1);
            if (p == null) {
                if (inWorkout) {
                    Location last = tracker.getLastFix();
                    if (last != null) {
                        updateMarker(endMarker, last.getLatitude(), last.getLongitude(), last.getBearing());
                    }

                }
            } else {
                updateMarker(endMarker, p.latitude, p.longitude, p.bearing);
            }
        }
    }

    /**
     * Runs its fit only once: after mapReady is set it returns at once, which every later onDraw
     * relies on. It zooms around the center set in onMapReady, records the resulting camera as
     * home, queues the first redraw and then sets mapReady.
     */
    private void updateCamera() {
        if (mapReady) {
            return;
        }
        if (map != null && viewWidth != 0 && viewHeight != 0) {
            float zoom;
            zoom = getZoomLevel();
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            CameraPosition ca = map.getCameraPosition();
            this.zoom = ca.zoom;
            this.bearing = ca.bearing;
            this.tilt = ca.tilt;
            this.lastCenter = ca.target;
            handler.sendEmptyMessage(1);
            mapReady = true;
        } else {
            // view size not known yet, retry after the next draw
            postInvalidate();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending redraws and location retries so none run on a detached view.
        handler.removeCallbacksAndMessages(null);
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(localReceiver);
            localReceiver = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw refreshes the size and gives updateCamera another chance to do the initial
        // fit.
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        updateCamera();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Single-pass loop so break can skip the remaining steps.
        do {
            // Any queued redraw is dropped first, so at most one is pending afterwards.
            handler.removeMessages(1);
            if (visibility != View.VISIBLE) {
                userInteracting = false;
                break;
            }
            if (!mapReady) {
                break;
            }
            handler.sendEmptyMessage(1);
            // Becoming visible turns following back on, even after an earlier gesture.
            recenter();
        } while (false);
    }

    /**
     * Does not redraw by itself; markers change on the next updateMarkers, and markers already
     * added keep their icons.
     */
    public void setInWorkout(boolean workout) {
        inWorkout = workout;
        followLocation = true;
    }

    /**
     * Only stored; applied to the overlay on the next updateMarkers.
     */
    public void setTransparency(float value) {
        transparency = value;
    }
}
