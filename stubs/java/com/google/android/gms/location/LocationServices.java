/*
 * Stand-in for Play services' fused location (com.google.android.gms.location), a device service
 * that needs the Play services app. It hands on to the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
