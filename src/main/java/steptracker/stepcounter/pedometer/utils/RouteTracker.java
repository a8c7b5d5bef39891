package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import unnamed.GeoPoint;
import unnamed.LongitudeSpan;
import unnamed.Workout2;
import unnamed.TrainingSession;
import unnamed.WorkoutRecord;

public class RouteTracker {

    private static boolean debugMode = false;

    private static RouteTracker instance = null;
    private static final byte[] lock = new byte[0];
    /**
     * Each of the three four-slot arrays has a total it is kept in step with. Through
     * setDistanceBin the total is totalDistance, through setBearingBin it is fallbackBearing, and
     * through setSpeedBin it is fallbackSpeed.
     */
    public float[] speedBins = new float[4];
    private TrainingSession listener;
    private WorkoutRecord mapListener;
    private LongitudeSpan polyline;
    private float currentSpeed;
    private float totalDistance;
    private float fallbackSpeed;
    private float fallbackBearing;
    private String name;
    private float lastBearing;
    private int state;
    private boolean autoPause;
    private int version;

    private boolean dummyActive = false;
    private float dummySpeed = 0;
    private int dummyCount = 0;

    /**
     * Cache of inaccurate fixes. push adds at the front, so iteration runs newest to oldest.
     */
    private Deque<Location> recentLocations = new ArrayDeque<>();
    /**
     * Counts consecutive inaccurate fixes; filterAccuracy caps it at the cache size.
     */
    private int dropCount = 0;

    private Location lastLocation = null;
    private Location lastFix = null; // Copy of the very last known location; kept apart from
    // lastLocation, the two might not coincide.

    private boolean enabled = true;
    private ArrayList<GeoPoint> points = new ArrayList<>();
    /**
     * Set by setLastFix and addPoint, read and optionally cleared by consumeDirty.
     */
    private boolean dirty = false;

    private Comparator<Location> timeComparator = new Comparator<Location>() {
        @Override
        public int compare(Location left, Location right) {
            return compareLocations(left, right);
        }

        public int compareLocations(final Location location, final Location location2) {
            long time = location.getTime() - location2.getTime();
            return (int) time;
        }
    };

    // Route points for the map, built lazily:
    private PolylineOptions mapPolyline = null;
    public float[] distanceBins = new float[4];
    public float[] bearingBins = new float[4];

    /**
     * Measures the distance from lastLocation with LocationUtils and derives a speed from it and
     * dt_ms. That speed replaces the fix's own speed only when the fix has none or reports zero or
     * less. The distance is returned for the caller's totals.
     */
    private float updateSpeed(Location location,
                              long dt_ms,
                              StringBuilder status) {

        float dist = LocationUtils.safeDistance(lastLocation, location);
        float predictedSpeed = LocationUtils.speed(dist, dt_ms);
        if (!location.hasSpeed()) {
            status.append(", - -> ");
            status.append(predictedSpeed);
            location.setSpeed(predictedSpeed);
        } else if (location.getSpeed() <= 0) {
            status.append(", 0 -> ");
            status.append(predictedSpeed);
            location.setSpeed(predictedSpeed);
        } else {
            status.append(", ?-> ");
            status.append(predictedSpeed);
        }

        return dist;
    }

    /**
     * Slots 0 to 3 return that bin; any other index, such as -1, returns the running total.
     */
    private float getSampleOr(float[] bins, int n, float total) {
        return n >= 0 && n <= 3 ? bins[n] : total;
    }

    /**
     * For slots 0 to 3 it stores the value and returns the new sum of all four bins. For any other
     * index it treats value as a new total and moves the difference into the bins from slot 0
     * upward, emptying slots that go negative. For example, bins {5,3,2,0} with total 10 set to 6
     * give delta -4, then slot 0 becomes 5-4 = 1, leaving {1,3,2,0}.
     */
    private static float setSampleAndSum(float[] bins, int n, float oldSum, float value) {
        if (n < 0 || n > 3) {
            // Spread the difference over the bins, carrying any shortfall to the next one
            float delta = value - oldSum;
            for (int i = 0; i < 4; i++) {
                delta += bins[i];
                if (delta >= 0) {
                    bins[i] = delta;
                    return value;
                } else {
                    bins[i] = 0;
                }
            }
            return value;
        } else {
            bins[n] = value;
            float sum = 0;
            for (float bin : bins) {
                sum += bin;
            }
            return sum;
        }
    }

    /**
     * Fixes with accuracy above 40 m are cached, and their count decides the outcome. The first
     * two in a row return -1 (skip). The third returns 1 and resets the count, so onLocation then
     * tries the best cached fix. A fix of 40 m or better clears the cache and returns 0.
     */
    private int filterAccuracy(Location location, StringBuilder status) {
        if (location.getAccuracy() > 40f) {
            recentLocations.push(new Location(location));
            int cacheSize = recentLocations.size();
            status.append(", cache ");
            status.append(cacheSize);
            status.append(", drop ");
            status.append(dropCount);
            // Walks oldest first and drops entries more than 40 s older than lastLocation,
            // stopping at the first recent one.
            Iterator<Location> it = recentLocations.descendingIterator();
            while (it.hasNext()) {
                Location r = it.next();
                if (lastLocation.getTime() - r.getTime() <= 40_000) {
                    break;
                }
                it.remove();
            }
            dropCount++;
            cacheSize = recentLocations.size();
            // Pruning can leave fewer cached fixes than the count, so the count is capped at the
            // cache size.
            if (dropCount > cacheSize) {
                dropCount = cacheSize;
                status.append(", new cache ");
                status.append(cacheSize);
            }
            if (dropCount < 3) {
                status.append(", skip");
                return -1;
            } else {
                dropCount = 0;
                status.append(", try");
                return 1;
            }
        } else {
            recentLocations.clear();
            dropCount = 0;
            return 0;
        }
    }

    public static MarkerOptions createMarker(final Context context, int drawableId) {
        MarkerOptions opt = new MarkerOptions();
        opt.flat(true).zIndex(1.5f).anchor(0.5f, 0.5f);
        opt.icon(BitmapDescriptorFactory.fromBitmap(BitmapCache.getBitmapById(context, drawableId)));
        return opt;
    }

    /**
     * Accepts GeoPoint or LatLng items; any other type, or an index getItemCyclic cannot resolve,
     * yields null.
     */
    public static <T> MarkerOptions createMarkerAt(Context context, List<T> points, int i, int imageId) {
        T obj = getItemCyclic(points, i);
        if (obj != null) {
            MarkerOptions opt = createMarker(context, imageId);

            if (obj instanceof GeoPoint) {
                GeoPoint point = (GeoPoint) obj;
                opt.position(new LatLng(point.latitude, point.longitude));
            } else if (obj instanceof LatLng) {
                opt.position((LatLng) obj);
            } else {
                return null;
            }
            return opt;
        } else {
            return null;
        }
    }

    /**
     * A negative index is wrapped once from the end. With size 5, -1 gives item 4, while -6 is
     * still out of range and gives null. An empty list also gives null.
     */
    public static <T> T getItemCyclic(List<T> poly, int i) {
        int size = poly.size();
        if (size > 0) {
            if (i < 0) {
                i += size;
            }
            if (i >= 0 && i < size) {
                return poly.get(i);
            }
        }
        return null;
    }


    /**
     * Double-checked creation on lock, so the common path skips the lock once the instance exists.
     */
    public static RouteTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RouteTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance and refills it from a snapshot. Points go through addPoint, so
     * the polyline span is rebuilt too. The snapshot's bin arrays are assigned rather than copied,
     * so the tracker writes into the snapshot's arrays.
     */
    public static RouteTracker fromSnapshot(Workout2 data) {
        synchronized (lock) {
            instance = new RouteTracker();
            if (data.points != null) {
                for (GeoPoint gp : data.points) {
                    instance.addPoint(gp, null);
                }
            }

            instance.totalDistance = data.distance;
            instance.fallbackBearing = data.timeSeconds;
            instance.fallbackSpeed = data.calories;
            instance.name = data.note;
            instance.autoPause = data.done;
            instance.version = data.steps;
            instance.enabled = data.splitsComputed;
            if (data.distSplits != null) {
                instance.distanceBins = data.distSplits;
            }
            if (data.timeSplits != null) {
                instance.bearingBins = data.timeSplits;
            }
            if (data.kcalSplits != null) {
                instance.speedBins = data.kcalSplits;
            }
            return instance;
        }
    }

    /**
     * The first point sets the span to a single position and later points widen it. Longitude is
     * passed before latitude.
     */
    private void addToPolyline(GeoPoint pt) {
        if (polyline == null) {
            polyline = new LongitudeSpan();
            polyline.setSinglePoint(pt.longitude, pt.latitude);
        } else
            polyline.include(pt.longitude, pt.latitude);
    }

    public static void reset() {
        synchronized (lock) {
            instance = null;
        }
    }

    public static void setDebugMode(boolean status) {
        debugMode = status;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public float getDistanceBin(int n) {
        return getSampleOr(distanceBins, n, totalDistance);
    }

    /**
     * @return -1 if the location was skipped, 1 if it was taken into account, else 0
     */
    public synchronized int onLocation(Location location, boolean add, StringBuilder status) {
        if (!LocationUtils.isReliable(location)) {
            status.append(", D");
            return 0;
        } else {
            dummyActive = false;
        }
        if (lastLocation == null) {
            status.append(", FR");
            setLastFix(location);
            lastLocation = location;
            return 0;
        }

        int filtered = filterAccuracy(location, status);
        if (filtered < 0) { // skipped
            return filtered;
        }
        boolean appliedCachedLocation;
        // Scans the cache newest first until it reaches lastLocation, keeping the fix with the
        // smallest accuracy radius. index counts how many cached fixes were newer than
        // lastLocation.
        if (filtered == 1) { // Accuracy is low
            // Take the most accurate from cache:
            int index = 0;
            Location best = recentLocations.peek();
            for (Location l : recentLocations) {
                if (lastLocation.getTime() == l.getTime() &&
                        lastLocation.getLatitude() == l.getLatitude() &&
                        lastLocation.getLongitude() == l.getLongitude()) {
                    // Reached the last location, stop here
                    break;
                } else {
                    index++;
                }
                if (l.hasAccuracy() && best.hasAccuracy() && l.getAccuracy() < best.getAccuracy()) {
                    best = l;
                }
            }
            lastLocation = best;
            if (lastLocation.hasAccuracy() && location.hasAccuracy()) {
                // Blend both positions, weighted by accuracy
                float confidenceLast = lastLocation.getAccuracy();
                float confidenceLocation = location.getAccuracy();
                // The new fix is weighted by the old fix's radius share, so the more accurate of
                // the two dominates. With radii 10 m (last) and 50 m (new), ratio = 10/60 ≈ 0.17,
                // giving the new fix 17% and the cached one 83%.
                float ratio = confidenceLast / (confidenceLast + confidenceLocation);
                location = new Location(location);
                location.setLatitude(location.getLatitude() * ratio + lastLocation.getLatitude() * (1 - ratio));
                location.setLongitude(location.getLongitude() * ratio + lastLocation.getLongitude() * (1 - ratio));
                String coordinates = String.format(Locale.getDefault(),
                        ", to (%.4f, %.4f)", WorkoutUtils.getPart(location.getLatitude()),
                        WorkoutUtils.getPart(location.getLongitude()));
                status.append(coordinates);
            }

            status.append(", ");
            status.append(index);
            status.append(" AL");
            appliedCachedLocation = true;
        } else {
            appliedCachedLocation = false;
        }

        status.append(", ? ");
        status.append(add ? 1 : 0);
        long dt_ms = location.getTime() - lastLocation.getTime();
        status.append(", dt ");
        status.append(dt_ms / 1000);
        // Gaps of 0 to 499 ms change nothing. A negative gap still adds the straight-line distance
        // and fills in the bearing, then records the fix, but returns 0.
        if (dt_ms < 500) {
            if (dt_ms < 0) {
                totalDistance += lastLocation.distanceTo(location);
                if (!location.hasBearing()) {
                    location.setBearing(lastLocation.bearingTo(location));
                }
                currentSpeed = location.getSpeed();

                if (!appliedCachedLocation) {
                    lastLocation = location;
                }
                recentLocations.clear();
                if (add) {
                    addPoint(new GeoPoint(location.getLatitude(),
                            location.getLongitude()), location);
                } else {
                    setLastFix(location);
                }
                return 0;
            }
            return 0;
        }

        float dist_m = updateSpeed(location, dt_ms, status);
        // A point is appended only when adding is requested and the fix actually moved. Otherwise
        // only lastFix is refreshed.
        boolean moving = add && dist_m != 0;
        if (!location.hasBearing()) {
            location.setBearing(lastLocation.bearingTo(location));
        }

        // The listener's step code selects the distance bin; a negative code adds only to the
        // total.
        if (listener != null) {
            int code = listener.getStepCode(listener.getCount());
            if (code >= 0) {
                distanceBins[code] += dist_m;
            }
        }
        totalDistance += dist_m;
        if (location.getSpeed() == 0 || currentSpeed == 0) {
            currentSpeed = location.getSpeed();
        } else {
            // Exponential smoothing that leans 90% on the new reading. For example, a current
            // speed of 2 and a new speed of 3 give 0.2 + 2.7 = 2.9. A zero on either side resets
            // the speed to the new reading instead.
            currentSpeed = currentSpeed * 0.1f + 0.9f * location.getSpeed();
            status.append(", BS -> ");
            status.append(currentSpeed);
        }

        // After a cached fix was applied, lastLocation stays on that cached fix rather than the
        // blended one.
        if (!appliedCachedLocation) {
            lastLocation = location;
        }
        if (moving) {
            addPoint(new GeoPoint(location.getLatitude(),
                    location.getLongitude()), location);
        } else {
            setLastFix(location);
        }
        return 1;
    }

    public MarkerOptions createMarkerFor(final Context context, int n, int drawable) {
        return createMarkerAt(context, points, n, drawable);
    }

    public void setDistanceBin(int n, float value) {
        totalDistance = setSampleAndSum(distanceBins, n, totalDistance, value);
    }

    /**
     * Reuses one Location object after the first call, copying fields in with set, and marks the
     * tracker dirty.
     */
    public void setLastFix(Location location) {
        if (location == null) {
            return;
        }
        if (lastFix == null) {
            lastFix = new Location(location);
        } else {
            lastFix.set(location);
        }
        dirty = true;
    }

    public void setMapListener(WorkoutRecord listener) {
        mapListener = listener;
    }

    /**
     * A fix's bearing is copied onto the point and remembered as lastBearing. The map polyline is
     * extended only if getMapPolyline has already built it; otherwise it is built from points
     * later.
     */
    public synchronized void addPoint(GeoPoint pt, Location location) {
        if (location != null) {
            setLastFix(location);
            if (location.hasBearing()) {
                pt.bearing = location.getBearing();
                lastBearing = pt.bearing;
            }
        }
        points.add(pt);
        if (mapPolyline != null) {
            mapPolyline.add(new LatLng(pt.latitude, pt.longitude));
        }
        addToPolyline(pt);
        dirty = true;
    }

    public void setListener(TrainingSession listener) {
        this.listener = listener;
    }

    public void setName(String n) {
        this.name = n;
    }

    /**
     * Produces a speed for getSpeed while no fix has been accepted. It picks the most accurate
     * cached fix newer than lastLocation, computes speed from lastLocation to a copy of it, and
     * then advances lastLocation to it.
     */
    public void updateDummySpeed(StringBuilder status) {

        if (lastLocation == null || recentLocations.size() == 0) {
            dummyActive = false;
            return;
        }

        dummyActive = true;
        int index = 0;
        Location best = recentLocations.peek();
        for (Location l : recentLocations) {
            if (l.getLatitude() == lastLocation.getLatitude() &&
                    l.getLongitude() == lastLocation.getLongitude() &&
                    l.getTime() == lastLocation.getTime()) {
                break;
            } else {
                index++;
            }
            if (best.getAccuracy() > l.getAccuracy()) {
                best = l;
            }
        }
        // With nothing newer cached, the speed is jittered by up to ±0.5%, so 2.0 becomes
        // something from 1.99 to 2.01. After more than three such rounds, the speed comes from the
        // cached fix and the cache is cleared.
        if (best.getLatitude() == lastLocation.getLatitude() &&
                best.getLongitude() == lastLocation.getLongitude() &&
                best.getTime() == lastLocation.getTime()) {
            // No points to try
            float delta = new Random().nextFloat() - 0.5f;
            dummySpeed = currentSpeed + currentSpeed * 0.01f * delta;
            dummyCount++;
            status.append(",random ").append(dummyCount)
                    .append(", dummy speed ").append(dummySpeed);
            if (dummyCount > 3) {
                currentSpeed = best.getSpeed();
                recentLocations.clear();
            }
            return;
        }

        long dt_ms = best.getTime() - lastLocation.getTime();
        Location copy = new Location(best);
        updateSpeed(copy, dt_ms, status);
        dummySpeed = copy.getSpeed();
        status.append(", ").append(index).append(" as last")
                .append(", dummy speed ").append(dummySpeed);
        lastLocation = best;
    }

    /**
     * Passing false lets a caller peek at the flag without consuming it.
     */
    public synchronized boolean consumeDirty(boolean reset) {
        boolean d = dirty;
        if (reset) {
            dirty = false;
        }
        return d;
    }

    public float getSpeedBin(int n) {
        return getSampleOr(speedBins, n, fallbackSpeed);
    }

    public void setSpeedBin(int n, float value) {
        fallbackSpeed = setSampleAndSum(speedBins, n, fallbackSpeed, value);
    }

    public float getSpeed() {
        return !dummyActive ? currentSpeed : dummySpeed;
    }

    public float getBearingBin(int n) {
        return getSampleOr(bearingBins, n, fallbackBearing);
    }

    public void setBearingBin(int n, float value) {
        fallbackBearing = setSampleAndSum(bearingBins, n, fallbackBearing, value);
    }

    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    /**
     * Index -1 is outside the bins, so this returns totalDistance.
     */
    public float getTotalDistance() {
        return getDistanceBin(-1);
    }

    public GeoPoint getPoint(int index) {
        return getItemCyclic(points, index);
    }

    public LongitudeSpan getPolyline() {
        return polyline;
    }

    public void setState(int n) {
        this.state = n;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    public void setVersion(int n) {
        this.version = n;
    }

    public synchronized PolylineOptions getMapPolyline() {
        if (mapPolyline == null) {
            mapPolyline = new PolylineOptions();
            for (GeoPoint p : points) {
                mapPolyline.add(new LatLng(p.latitude, p.longitude));
            }
        }
        return mapPolyline;
    }

    /**
     * fallbackBearing is truncated to int for the snapshot, the reverse of the float assignment in
     * fromSnapshot.
     */
    public Workout2 toSnapshot() {
        return Workout2.create(totalDistance, (int) fallbackBearing,
                fallbackSpeed, distanceBins,
                bearingBins,
                speedBins, name, state, autoPause, version, points);
    }

    public TrainingSession getListener() {
        return listener;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getVersion() {
        return version;
    }

    public WorkoutRecord getMapListener() {
        return mapListener;
    }

    public Location getLastFix() {
        return lastFix;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getLastBearing() {
        return lastBearing;
    }
}
