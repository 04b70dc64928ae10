/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and never
 * calls back under Robolectric. It keeps what the app gives the map and hands taps to its listeners.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * The map side of a marker: what happens when the app removes it or asks for its info window.
     */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Host mHost;
    private LatLng mPosition;
    private boolean mVisible;
    private float mAlpha = 1.0f;
    private BitmapDescriptor mIcon;

    public Marker(MarkerOptions options, Host host) {
        mPosition = options.mPosition;
        mVisible = options.mVisible;
        mHost = host;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }

    public void remove() {
        mHost.removeMarker(this);
    }
}
