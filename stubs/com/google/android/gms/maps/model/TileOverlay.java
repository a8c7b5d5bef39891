// Stand-in for the Maps SDK's TileOverlay (play-services-maps): an overlay that the stand-in map keeps.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    final TileProvider tileProvider;
    private float transparency;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.tileProvider;
        transparency = options.transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
