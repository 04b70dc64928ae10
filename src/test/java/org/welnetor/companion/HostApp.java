package org.welnetor.companion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app as a device starts it (robolectric.properties names this class): the install-time
 * permissions are granted, a notification sound is installed, the content server is up and the manifest's content providers and the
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
        // Play services are absent: the advertising id service that Facebook's SDK looks for can't be bound.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The device's notification sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Robolectric.setupContentProvider(PicassoProvider.class);
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
        // Hits are stored on the device as usual, but never dispatched: the network is closed.
        analytics.setLocalDispatchPeriod(0);
    }
}
