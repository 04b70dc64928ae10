/*
 * Stand-in for Play services' fused location (com.google.android.gms.location), a device service
 * that needs the Play services app. It hands on to the platform's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context mContext;

    public FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    /**
     * The newest last known fix of all the platform's providers, or null when none has one. Without
     * the location permission this throws SecurityException, as the platform does.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return Tasks.forResult(newest);
    }
}
