/*
 * Stand-in for Firebase instance id (com.google.firebase.iid), which is not served. The token is
 * made on the device, once, and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id";
    private static FirebaseInstanceId sInstance;

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Called by FirebaseInstanceIdService when it starts, as FirebaseApp's start-up is on a device.
     */
    static synchronized void initialize(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseInstanceId(context);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("FirebaseInstanceId is not initialised");
        return sInstance;
    }

    public synchronized String getToken() {
        String token = mPreferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            mPreferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
