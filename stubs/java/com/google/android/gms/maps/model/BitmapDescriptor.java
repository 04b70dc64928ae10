/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which needs the Play services app and never
 * calls back under Robolectric. It keeps what the app gives the map and hands taps to its listeners.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
