package org.welnetor.companion.adapters;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's info window. MapFragment shows a tapped pin's details in its own panel, so the window
 * itself is an empty view that keeps the map's default bubble from showing.
 */
public class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Context mContext;

    public MapWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return new View(mContext);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
