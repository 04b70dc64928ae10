/*
 * Application subclass that records itself as a static instance when created and builds one HTTP
 * client and one analytics tracker. Other code reaches these through the static accessors, which
 * return null until onCreate has run.
 */
package org.welnetor.companion;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.OkHttpClient;

public class App extends Application
{

    private OkHttpClient okHttpClient;
    private static App sInstance;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Stored first so getInstance works for anything that onCreate goes on to trigger.
        sInstance = this;
        okHttpClient = new OkHttpClient();
        analytics = GoogleAnalytics.getInstance(this);
        // The tracker is tied to the tracking id in the ga_trackingId string resource.
        tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));

    }

    public OkHttpClient getOkHttpClient()
    {
        return okHttpClient;
    }

    public static App getInstance()
    {
        return sInstance;
    }

    public static GoogleAnalytics getAnalytics()
    {
        return analytics;
    }

    public static Tracker getTracker()
    {
        return tracker;
    }


}
