/*
 * Picks which of two location feeds, A or B, is active, starting with A, through a lazily created
 * shared instance. Fixes from the active feed clear a shared buffer, while fixes from the other
 * feed accumulate in it. The switch happens once three have gathered and the active feed has been
 * silent for more than 5 seconds of elapsed realtime.
 */
package steptracker.stepcounter.pedometer.service;

import android.location.Location;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationStepTracker {
    private static LocationStepTracker instance = null;
    private long sourceATime = 0, sourceBTime = 0;
    private int activeSource = 1;
    private List<Location> locations = new CopyOnWriteArrayList<>();

    public static LocationStepTracker getInstance() {
        if (instance == null) {
            instance = new LocationStepTracker();
        }
        return instance;
    }

    public LocationStepTracker recordSourceA(Location location) {
        if (location == null) {
            // 避免记录无用的位置
            return this;
        }
        long now = SystemClock.elapsedRealtime();
        sourceATime = now;
        if (isSourceA()) {
            locations.clear();
        } else {
            locations.add(location);
            // Example: A last reported at 10,000 ms and B reports at 12,000, 14,000 and 16,000;
            // the third fix makes three, and 16,000 minus 10,000 exceeds 5,000, so B becomes
            // active.
            if (locations.size() >= 3 && (sourceATime - sourceBTime > 5000)) {
                locations.clear();
                activeSource = 1;
            }
        }

        return this;
    }

    public LocationStepTracker recordSourceB(Location location) {
        if (location == null) {
            // 避免记录无用的位置
            return this;
        }
        long now = SystemClock.elapsedRealtime();
        sourceBTime = now;
        if (isSourceB()) {
            locations.clear();
        } else {
            locations.add(location);
            if (locations.size() >= 3 && (sourceBTime - sourceATime > 5000)) {
                locations.clear();
                activeSource = 2;
            }
        }
        return this;
    }

    public boolean isSourceA() {
        return activeSource == 1;
    }

    public boolean isSourceB() {
        return activeSource == 2;
    }
}
