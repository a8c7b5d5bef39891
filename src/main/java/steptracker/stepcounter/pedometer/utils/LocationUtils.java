/*
 * Converts degrees to radians, measures great-circle distance between two coordinates with the
 * haversine formula, derives speed from distance and elapsed time, and screens Android location
 * fixes. safeDistance cross-checks the platform's distanceTo result against the haversine value.
 * isReliable filters fixes by their coordinates, then by altitude or accuracy.
 */
package steptracker.stepcounter.pedometer.utils;

import android.location.Location;

/**
 * Provides utility functions to deal with GPS data.
 */
public class LocationUtils {

    public static double toRadians(double val) {
        return (val * Math.PI) / 180.0;
    }

    public static float distanceBetween(double lat1, double lng1,
                                        double lat2, double lng2) {
        return haversineMeters(
                toRadians(lat1), toRadians(lng1),
                toRadians(lat2), toRadians(lng2)
        );
    }

    /**
     * Returns meters per second: distance is in meters and time in milliseconds, hence the factor
     * 1000, so 50 m over 10000 ms gives 5.0. A time of zero or less yields 0 instead of dividing
     * by zero or going negative.
     */
    public static float speed(float distanceMeters, long timeMs) {
        return (timeMs > 0) ? ((1000.0F * distanceMeters) / (float) timeMs) : 0;
    }

    public static float safeDistance(Location from, Location to) {
        float distanceMeters = from.distanceTo(to);
        // Example: distanceTo gives 100.4 and the haversine gives 102.0, a gap of 1.6, so 102.0 is
        // returned; a gap of exactly 1 keeps the distanceTo value.
        float haversineDistMeters = distanceBetween(
                from.getLatitude(), from.getLongitude(),
                to.getLatitude(), to.getLongitude()
        );
        if (Math.abs(distanceMeters - haversineDistMeters) > 1) {
            // the two results disagree by more than a meter, prefer the haversine value
            return haversineDistMeters;
        }
        return distanceMeters;
    }

    public static boolean isReliable(Location location) {
        // zero coordinates are treated as invalid
        double longi = location.getLongitude();
        double lati = location.getLatitude();

        if (longi == 0 || lati == 0) {
            return false;
        }
        // When altitude is present, only the altitude limit decides and accuracy is not consulted.
        if (location.hasAltitude()) {
            // discard fixes with an implausibly high altitude
            return location.getAltitude() < 8900.0f;
        }

        // without altitude, require a reasonable accuracy
        return location.getAccuracy() < 40.0f;
    }

    /**
     * Calculates the haversine distance in meters.
     */
    public static float haversineMeters(double lat1,
                                        double long1,
                                        double lat2,
                                        double long2) {
        double dLong = (long1 - long2);
        double dLat = (lat1 - lat2);
        double sinDLatOver2 = Math.sin(dLat * 0.5);
        double sinDLongOver2 = Math.sin(dLong * 0.5);
        double a = (sinDLatOver2 * sinDLatOver2)
                + Math.cos(lat1)
                * Math.cos(lat2)
                * sinDLongOver2
                * sinDLongOver2;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        return (float) (c * 6367000.0d);
    }
}
