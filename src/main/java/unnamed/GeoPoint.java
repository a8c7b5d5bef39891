/*
 * Mutable latitude/longitude pair with an optional bearing, built from raw degrees, another
 * GeoPoint or a Maps LatLng.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class GeoPoint {
    public double latitude;
    public double longitude;
    public float bearing;

    public GeoPoint(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public GeoPoint(GeoPoint src) {
        // bearing is not copied and stays 0.
        latitude = src.latitude;
        longitude = src.longitude;
    }
    public GeoPoint(LatLng center) {
        latitude = center.latitude;
        longitude = center.longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GeoPoint) {
            GeoPoint gp = (GeoPoint) o;
            // Uses exact double and float equality on all three fields, bearing included. A
            // non-GeoPoint falls to Object identity and is never equal.
            return gp.latitude == this.latitude && gp.longitude == this.longitude && gp.bearing == this.bearing;
        }
        return super.equals(o);
    }

    @Override
    public String toString(){
        return "{" + latitude + "," + longitude + "," + bearing
                + "}";
    }
}
