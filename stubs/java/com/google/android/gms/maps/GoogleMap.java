/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and never
 * calls back under Robolectric. It keeps what the app gives the map and hands taps to its listeners.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private int mMapType = MAP_TYPE_NORMAL;
    private final UiSettings mUiSettings = new UiSettings();
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private float mMinZoom = 2;
    private float mMaxZoom = 21;
    private LatLngBounds mCameraBounds;
    private boolean mMyLocationEnabled;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Removes every marker, polygon and tile overlay.
     */
    public void clear() {
        mMarkers.clear();
        mPolygons.clear();
        mTileOverlays.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setMinZoomPreference(float zoom) {
        mMinZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        mMaxZoom = zoom;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        mCameraBounds = bounds;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        mMarkers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The camera's zoom stays within the zoom preferences and its target within the bounds.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition wanted = update.apply(mCameraPosition);
        LatLng target = wanted.target;
        if (mCameraBounds != null) {
            target = new LatLng(
                    Math.min(Math.max(target.latitude, mCameraBounds.southwest.latitude), mCameraBounds.northeast.latitude),
                    Math.min(Math.max(target.longitude, mCameraBounds.southwest.longitude), mCameraBounds.northeast.longitude));
        }
        float zoom = Math.min(Math.max(wanted.zoom, mMinZoom), mMaxZoom);
        mCameraPosition = new CameraPosition(target, zoom, wanted.tilt, wanted.bearing);
    }

    /**
     * There is nothing to animate here: the camera moves at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(mTileOverlays);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    /**
     * A tap on a marker: the app's listener goes first; unless it consumes the tap, the info
     * window opens and the camera centres on the marker, as on a device.
     */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker))
            return;
        marker.showInfoWindow();
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /**
     * A tap on the map away from any marker reaches the listener.
     */
    public void clickMap(LatLng point) {
        if (mOnMapClickListener != null)
            mOnMapClickListener.onMapClick(point);
    }

    @Override
    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
    }

    @Override
    public void showInfoWindow(Marker marker) {
        // A renderer would draw the adapter's window, or its contents in the default frame.
        if (mInfoWindowAdapter != null && mInfoWindowAdapter.getInfoWindow(marker) == null)
            mInfoWindowAdapter.getInfoContents(marker);
    }
}
