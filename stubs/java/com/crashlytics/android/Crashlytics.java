/*
 * Stand-in for Crashlytics (com.crashlytics.android), which is not served: exceptions go to the log
 * under the tag "Crashlytics" instead of a crash server.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static class Builder {
        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
