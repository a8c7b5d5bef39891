/*
 * Maps a geographic position inside four corner coordinates to a drawn 2D point by linear
 * interpolation, where the drawn shape may be a trapezoid whose top and bottom edges differ in
 * width. Both constructors store the corners and their drawn points, then computeSpans derives the
 * spans and edge sizes that mapToPoint reads on every call.
 */
package steptracker.stepcounter.pedometer.utils;

import android.graphics.Point;

import unnamed.GeoPoint;
import unnamed.LongitudeSpan;

/**
 * Maps geographic coordinates inside a quad (4 corners) onto a drawn rectangle in a canvas.
 */
public class QuadMapper {
    public final GeoPoint sw, nw, ne, se;
    private float[] swPoint, nwPoint, nePoint, sePoint;
    private double angleSpan, latSpan;
    private float topWidth, bottomWidth, rightHeight;

    public QuadMapper(GeoPoint sw, GeoPoint nw, GeoPoint ne, GeoPoint se, Point swP, Point nwP, Point neP, Point seP) {
        this.sw = new GeoPoint(sw);
        this.nw = new GeoPoint(nw);
        this.ne = new GeoPoint(ne);
        this.se = new GeoPoint(se);
        this.swPoint = new float[]{swP.x, swP.y};
        this.nwPoint = new float[]{nwP.x, nwP.y};
        this.nePoint = new float[]{neP.x, neP.y};
        this.sePoint = new float[]{seP.x, seP.y};

        computeSpans();
    }

    /**
     * Centres the drawn shape on the origin: the bottom edge is bottom wide at y = -right/2, the
     * top edge is top wide at y = +right/2, so right is the height.
     */
    public QuadMapper(LongitudeSpan locs, float top, float bottom, float right) {
        sw = new GeoPoint(locs.bottom, locs.left);
        nw = new GeoPoint(locs.top, locs.left);
        ne = new GeoPoint(locs.top, locs.right);
        se = new GeoPoint(locs.bottom, locs.right);

        swPoint = new float[]{-bottom / 2, -right / 2};
        nwPoint = new float[]{-top / 2, right / 2};
        nePoint = new float[]{top / 2, right / 2};
        sePoint = new float[]{bottom / 2, -right / 2};

        computeSpans();
    }

    private void computeSpans() {
        angleSpan = se.longitude - sw.longitude;
        if (angleSpan < 0) {
            // the quad crosses the antimeridian
            angleSpan += 360;
        }

        latSpan = ne.latitude - se.latitude;

        topWidth = nePoint[0] - nwPoint[0];
        bottomWidth = sePoint[0] - swPoint[0];
        rightHeight = nePoint[1] - sePoint[1];
    }

    public float[] mapToPoint(GeoPoint pt) {
        double angleDiff = pt.longitude - sw.longitude;
        if (angleDiff < 0 && angleDiff < -180) {
            // the point lies across the antimeridian
            angleDiff += 360;
        }
        double latDiff = pt.latitude - sw.latitude;
        double xAngFrac = angleDiff / angleSpan;
        double yFrac = latDiff / latSpan;

        // x blends the bottom and top edges by yFrac, each edge placing the point at xAngFrac of
        // its width from its west corner. Example: top 100, bottom 200, right 50, point at the
        // span centre: bottom x 0, top x 0, y = 0.5*50 - 25 = 0.
        float x = (float) ((1 - yFrac) * ((bottomWidth * xAngFrac) + swPoint[0]) + yFrac * ((topWidth * xAngFrac) + nwPoint[0]));
        float y = (float) (yFrac * rightHeight + swPoint[1]);

        return new float[]{x, y};
    }

    @Override
    public String toString() {
        return "From:\n" +
                "{sw:[" + sw.longitude + "," + sw.latitude + "]," +
                "nw:[" + nw.longitude + "," + nw.latitude + "]," +
                "ne:[" + ne.longitude + "," + ne.latitude + "]," +
                "se:[" + se.longitude + "," + se.latitude + "]}" +
                "\nTo:\n" +
                "{swP[" + swPoint[0] + "," + swPoint[1] + "]," +
                "{nwP[" + nwPoint[0] + "," + nwPoint[1] + "]," +
                "{neP[" + nePoint[0] + "," + nePoint[1] + "]," +
                "{seP[" + sePoint[0] + "," + sePoint[1] + "}";
    }
}
