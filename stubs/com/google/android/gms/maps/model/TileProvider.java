// Stand-in for the Maps SDK's TileProvider (play-services-maps).
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
