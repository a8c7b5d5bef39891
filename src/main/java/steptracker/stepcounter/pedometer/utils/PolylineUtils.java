/*
 * Provides spherical distances on GeoPoint values, the encoded polyline text format and
 * Douglas-Peucker path simplification. Distances go from degrees to radians, through the haversine
 * term and central angle, to meters in distanceMeters, which segmentDistance and simplifyPath use.
 * encodePolyline writes rounded 1e-5 deltas through appendEncodedValue, and decodeInto reverses
 * that, feeding each point to a PointCallback. simplifyPath picks split points in a flat
 * projection but tests them in meters, and it writes the kept points' bounds into the caller's
 * LongitudeSpan.
 */
package steptracker.stepcounter.pedometer.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import unnamed.GeoPoint;
import unnamed.LongitudeSpan;

public class PolylineUtils {
    static double angularDistance(double halfAngularDistanceSquared) {
        return 2.0 * Math.asin(Math.sqrt(halfAngularDistanceSquared));
    }

    /**
     * Returns the haversine term h, not a distance; angularDistance turns it into a central angle
     * as 2·asin(√h), so h = 1 gives π.
     */
    static double haversine(double lat1, double lat2, double lon2minusLon1) {
        double deltaLat = lat1 - lat2;
        return halfSineSquared(deltaLat) + (halfSineSquared(lon2minusLon1) * Math.cos(lat1) * Math.cos(lat2));
    }

    private static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        return angularDistance(haversine(lat1, lat2, lon1 - lon2));
    }

    private static double distanceMeters(GeoPoint geoPoint1, GeoPoint geoPoint2) {
        return 6371009.0d * centralAngleBetween(geoPoint1, geoPoint2);
    }

    static double centralAngleBetween(GeoPoint geoPoint1, GeoPoint geoPoint2) {
        return centralAngle(Math.toRadians(geoPoint1.latitude), Math.toRadians(geoPoint1.longitude), Math.toRadians(geoPoint2.latitude), Math.toRadians(geoPoint2.longitude));
    }

    /**
     * Distance in meters from geoPoint to the segment from geoPoint2 to geoPoint3. d3 projects the
     * point onto the segment in raw radian coordinates and is clamped to the nearer end: a segment
     * on the equator from 0 to 2 degrees east and a point at 3 degrees east give d3 = 1.5, so the
     * distance to the end point is used.
     */
    public static double segmentDistance(GeoPoint geoPoint, GeoPoint geoPoint2, GeoPoint geoPoint3) {
        if (geoPoint2.equals(geoPoint3)) {
            return distanceMeters(geoPoint3, geoPoint);
        }
        double radians = Math.toRadians(geoPoint.latitude);
        double radians2 = Math.toRadians(geoPoint.longitude);
        double radians3 = Math.toRadians(geoPoint2.latitude);
        double radians4 = Math.toRadians(geoPoint2.longitude);
        double radians5 = Math.toRadians(geoPoint3.latitude);
        double radians6 = Math.toRadians(geoPoint3.longitude);
        double d = radians5 - radians3;
        double d2 = radians6 - radians4;
        double d3 = (((radians - radians3) * d) + ((radians2 - radians4) * d2)) / ((d * d) + (d2 * d2));
        if (Double.isNaN(d3)) {
            return distanceMeters(geoPoint3, geoPoint);
        }
        if (d3 <= 0.0d) {
            return distanceMeters(geoPoint, geoPoint2);
        }
        if (d3 >= 1.0d) {
            return distanceMeters(geoPoint, geoPoint3);
        }
        return distanceMeters(new GeoPoint(geoPoint.latitude - geoPoint2.latitude, geoPoint.longitude - geoPoint2.longitude), new GeoPoint((geoPoint3.latitude - geoPoint2.latitude) * d3, d3 * (geoPoint3.longitude - geoPoint2.longitude)));
    }

    /**
     * The value is the perpendicular distance times the segment length, a factor shared by every
     * point tested against one line, so it ranks points without normalising.
     */
    public static double evaluateLine(double[] point, double[] line) {
        return line[2] + (point[0] * line[0]) + (point[1] * line[1]);
    }

    /**
     * Writes latitude then longitude of each point as differences from the previous point; the
     * first point differs from 0,0, and an empty list gives an empty string.
     */
    public static String encodePolyline(List<GeoPoint> coordinates) {
        StringBuffer encoded = new StringBuffer();
        long prevLat = 0;
        long prevLon = 0;
        for (GeoPoint c : coordinates) {
            long lat = Math.round(c.latitude * 1e5);
            long lon = Math.round(c.longitude * 1e5);
            appendEncodedValue(lat - prevLat, encoded);
            appendEncodedValue(lon - prevLon, encoded);
            prevLat = lat;
            prevLon = lon;
        }
        return encoded.toString();
    }

    /**
     * Returns path itself when it is empty or tolerance is not positive, and otherwise a new list.
     * A closed ring is altered in place and then restored, so path must be mutable.
     */
    public static List<GeoPoint> simplifyPath(List<GeoPoint> path, double tolerance, LongitudeSpan longitudeSpan) {
        GeoPoint last = null;
        int length = path.size();
        if (length < 1) {
            return path;
        }
        if (tolerance <= 0) {
            return path;
        }
        boolean isClosed = isClosedRing(path);
        // An unchanged ring's first and last points are equal, so the first chord would have no
        // length and give no direction to measure the inner points against.
        if (isClosed) {
            // nudge the closing point so it no longer equals the first one
            GeoPoint endGeoPoint = path.get(path.size() - 1);
            last = endGeoPoint;
            path.remove(path.size() - 1);
            GeoPoint li = new GeoPoint(endGeoPoint.latitude + 0.00000000001, endGeoPoint.longitude + 0.00000000001);
            path.add(li);
        }
        // QuadMapper, built from the path's bounds and three distances in meters measured on them,
        // projects each point to an x,y pair stored interleaved in xyData.
        LongitudeSpan span = new LongitudeSpan();
        GeoPoint pt0 = path.get(0);
        span.setSinglePoint(pt0.longitude, pt0.latitude);
        for (int i = 1; i < length; i++) {
            GeoPoint pti = path.get(i);
            span.include(pti.longitude, pti.latitude);
        }
        span.roundOutward();
        float width = (float) distanceMeters(new GeoPoint(span.bottom, span.left), new GeoPoint(span.bottom, span.right));
        float height = (float) distanceMeters(new GeoPoint(span.top, span.left), new GeoPoint(span.top, span.right));
        float slope = (float) distanceMeters(new GeoPoint(span.bottom, span.getCenterX()), new GeoPoint(span.top, span.getCenterX()));
        QuadMapper mapper = new QuadMapper(span, height, width, slope);
        float[] xyData = new float[length * 2];
        for (int i2 = 0; i2 < length; i2++) {
            float[] onRow = mapper.mapToPoint(path.get(i2));
            xyData[i2 * 2] = onRow[0];
            xyData[(i2 * 2) + 1] = onRow[1];
        }
        // Stack entries are index ranges; a nonzero retain value marks a kept point, so both ends
        // are kept from the start.
        Stack<int[]> stack = new Stack<>();
        double[] retain = new double[length];
        retain[0] = 1.0d;
        retain[length - 1] = 1.0d;
        if (length > 2) {
            stack.push(new int[]{0, length - 1});
            double[] tempPtA = new double[2];
            double[] tempPtB = new double[2];
            double[] line = new double[3];
            int furthestIndex = 0;
            while (stack.size() > 0) {
                int[] minMax = stack.pop();
                furthestIndex = minMax[0];
                tempPtA[0] = xyData[minMax[0] * 2];
                tempPtA[1] = xyData[(minMax[0] * 2) + 1];
                tempPtB[0] = xyData[minMax[1] * 2];
                tempPtB[1] = xyData[(minMax[1] * 2) + 1];
                lineFromPoints(tempPtA, tempPtB, line);
                double furthestDist = 0.0d;
                for (int i3 = minMax[0] + 1; i3 < minMax[1]; i3++) {
                    tempPtA[0] = xyData[i3 * 2];
                    tempPtA[1] = xyData[(i3 * 2) + 1];
                    double distance = evaluateLine(tempPtA, line);
                    if (distance < 0.0d) {
                        distance = -distance;
                    }
                    if (distance > furthestDist) {
                        furthestDist = distance;
                        furthestIndex = i3;
                    }
                }
                // The farthest projected point is tested in meters against the real segment; above
                // tolerance it is kept and both halves are queued. A range with no inner points
                // measures its start against itself, giving 0, so splitting stops.
                double distance2 = segmentDistance(path.get(furthestIndex), path.get(minMax[0]), path.get(minMax[1]));
                if (distance2 > tolerance) {
                    retain[furthestIndex] = distance2;
                    stack.push(new int[]{minMax[0], furthestIndex});
                    stack.push(new int[]{furthestIndex, minMax[1]});
                }
            }
        }
        int ai = 0;
        if (isClosed) {
            // restore after work
            path.remove(path.size() - 1);
            path.add(last);
        }
        List<GeoPoint> result = new ArrayList<>();
        // The caller's LongitudeSpan is reset to the first kept point and widened by each later
        // one.
        for (GeoPoint independentGeoPoint : path) {
            if (retain[ai] != 0.0d) {
                result.add(independentGeoPoint);
                if (result.size() == 1) {
                    longitudeSpan.set(independentGeoPoint.longitude, independentGeoPoint.latitude, independentGeoPoint.longitude, independentGeoPoint.latitude);
                } else {
                    longitudeSpan.include(independentGeoPoint.longitude, independentGeoPoint.latitude);
                }
            }
            ai++;
        }
        longitudeSpan.roundOutward();
        return result;
    }

    public static void appendEncodedValue(long v, StringBuffer sb) {
        // Zigzag step: 1 becomes 2 and −1 becomes 1. Then 5-bit groups go out low first, all but
        // the last flagged with 32, each offset by 63; 17 becomes 34, written as 'a' then '@'.
        long value = v < 0 ? ~(v << 1) : v << 1;
        while (value >= 32) {
            sb.append(Character.toChars((int) ((32 | (value & 31)) + 63)));
            value >>= 5;
        }
        sb.append(Character.toChars((int) (value + 63)));
    }

    /**
     * Coefficients a, b, c of a·x + b·y + c = 0 through both points; (0,0) and (2,0) give 0, 2, 0.
     */
    public static void lineFromPoints(double[] pt1, double[] pt2, double[] targetLine) {
        targetLine[2] = (pt1[0] * pt2[1]) - (pt1[1] * pt2[0]);
        targetLine[0] = (-pt2[1]) + pt1[1];
        targetLine[1] = pt2[0] - pt1[0];
    }

    public static boolean decodePolyline(String encoded, final List<GeoPoint> targetList) {
        return decodeInto(encoded, new PointCallback<List<GeoPoint>>(targetList) {
            @Override
            public void onPoint(double lat, double lng) {
                target.add(new GeoPoint(lat, lng));
            }
        });
    }

    /**
     * Reads latitude then longitude values, summing deltas and emitting each running sum times
     * 1e-5. Always returns true; a string ending mid-value or after a lone latitude makes charAt
     * throw.
     */
    public static boolean decodeInto(String encoded, PointCallback dst) {
        int i;
        int chunk;
        int len = encoded.length();
        int lat = 0, lng = 0;
        int index = 0;
        while (index < len) {
            int shift = 0, result = 1;
            do {
                i = index;
                index++;
                // Each character minus 64 is one less than its 5-bit group, plus 32 on
                // continuations; that flag, shifted, adds the one back to the next group, and
                // result starting at 1 covers the first. 'a@' gives 1 + 33 + 0 = 34, read as 17.
                chunk = (encoded.charAt(i) - '?') - 1;
                result += chunk << shift;
                shift += 5;
            } while (chunk >= 31);
            int temp = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lat += temp;
            shift = 0;
            result = 1;
            while (true) {
                i = index;
                index++;
                chunk = (encoded.charAt(i) - '?') - 1;
                result += chunk << shift;
                shift += 5;
                if (chunk < 31) {
                    break;
                }
            }
            temp = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            lng += temp;
            dst.onPoint(((double) lat) * 1.0E-5d, ((double) lng) * 1.0E-5d);
        }
        return true;
    }

    static double halfSineSquared(double angle) {
        double angleRad = angle			* 0.5;
        double sine = Math.sin(angleRad);
        return sine * sine;
    }

    public abstract static class PointCallback<T> {
        final T target;

        public PointCallback(T instance){
            target = instance;
        }
        public abstract void onPoint(double lat, double lng);
    }

    public static boolean isClosedRing(List<GeoPoint> pl) {
        return pl.get(0).equals(pl.get(pl.size() - 1));
    }
}
