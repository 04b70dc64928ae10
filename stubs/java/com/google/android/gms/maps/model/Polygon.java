/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and never
 * calls back under Robolectric. It keeps what the app gives the map and hands taps to its listeners.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final List<LatLng> mPoints;
    private final int mFillColor;
    private final Collection<Polygon> mOwner;

    /**
     * owner is the map's list of polygons; remove() takes this polygon out of it.
     */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        mPoints = new ArrayList<>(options.mPoints);
        mFillColor = options.mFillColor;
        mOwner = owner;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
