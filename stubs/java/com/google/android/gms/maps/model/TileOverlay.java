/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and never
 * calls back under Robolectric. It keeps what the app gives the map and hands taps to its listeners.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider mTileProvider;

    public TileOverlay(TileOverlayOptions options) {
        mTileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
