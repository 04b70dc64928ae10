package org.welnetor.companion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.facebook.FacebookSdk;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app as a device starts it (robolectric.properties names this class): the install-time
 * permissions are granted, the content server is up and the manifest's content providers and the
 * Facebook SDK are created before App.onCreate runs.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        try {
            Harness.server();
            Harness.resetApp();
            Harness.setStatic(FacebookSdk.class, "sdkInitialized", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK);
        Robolectric.setupContentProvider(PicassoProvider.class);
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
