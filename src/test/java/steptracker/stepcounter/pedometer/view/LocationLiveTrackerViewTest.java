/*
 * Robolectric tests for LocationLiveTrackerView and RouteTracker. Points added to the RouteTracker
 * singleton reach the view's map only when a location-update broadcast goes through
 * LocalBroadcastManager. Each test resets the singleton at its start, and tearDown resets it
 * again, so one test's points never reach another. The checks cover the drawn polyline and
 * markers, a view that was removed taking no updates, and the route's bounds growing to the left.
 */
package steptracker.stepcounter.pedometer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.RouteTracker;
import unnamed.GeoPoint;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class LocationLiveTrackerViewTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // RouteTracker is a shared instance that outlives the test, so it is reset here and again
        // at the start of each test.
        RouteTracker.reset();
    }

    @Test
    public void liveMapDrawsTheRouteWithStartAndRunnerMarkers() {
        RouteTracker.reset();
        LocationLiveTrackerView view = new LocationLiveTrackerView(app);
        // Sizes the view at 400×400 px and draws it once onto a bitmap, idling around the draw, so
        // the view is laid out and drawn before any point arrives.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();

        RouteTracker route = RouteTracker.getInstance();
        route.addPoint(new GeoPoint(48.8566, 2.3522), null);
        route.addPoint(new GeoPoint(48.8570, 2.3522), null);
        route.addPoint(new GeoPoint(48.8574, 2.3525), null);
        // The view reacts to this local broadcast, not to addPoint itself; the following idle
        // delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Polyline> lines = view.googleMap.getPolylines();
        // Exactly one polyline holding all three points in order, the last at latitude 48.8574.
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        assertEquals(3, points.size());
        assertEquals(48.8574, points.get(2).latitude, 1e-9);
        List<Marker> markers = view.googleMap.getMarkers();
        // Two markers: the start marker on the first point and the runner marker on the newest.
        assertEquals(2, markers.size());
        assertNotNull(view.startMarker);
        assertEquals(48.8566, view.startMarker.getPosition().latitude, 1e-9);
        assertEquals(48.8574, view.runningMarker.getPosition().latitude, 1e-9);
    }

    @Test
    public void closedLiveMapTakesNoMoreLocations() {
        RouteTracker.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationLiveTrackerView view = new LocationLiveTrackerView(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) view.getParent()).removeView(view);

        RouteTracker.getInstance().addPoint(new GeoPoint(48.8566, 2.3522), null);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, view.drawnPointCount);
    }

    @Test
    public void routeSpanGrowsToAPointBeyondItsLeftEnd() {
        RouteTracker.reset();
        RouteTracker route = RouteTracker.getInstance();
        // The first two points set the span's left edge at longitude 0.9747; the third lies left
        // of it at 0.0069, so the left edge must move there.
        route.addPoint(new GeoPoint(10, 0.9747), null);
        route.addPoint(new GeoPoint(10, 1.8301), null);
        // The sums that place this point are a rounding apart.
        route.addPoint(new GeoPoint(10, 0.0069), null);

        assertEquals(0.0069, route.getPolyline().left, 1e-9);
    }
}
