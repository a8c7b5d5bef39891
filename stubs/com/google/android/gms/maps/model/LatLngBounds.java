// Stand-in for the Maps SDK's LatLngBounds (play-services-maps).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * This stub accepts a southwest corner north of the northeast one, while the Maps SDK throws
     * IllegalArgumentException for one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        double lng = (southwest.longitude + northeast.longitude) / 2;
        if (southwest.longitude > northeast.longitude) {
            lng += 180;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2, lng);
    }
}
