/*
 * Single shared instance that sends analytics events through the application's tracker.
 */
package org.welnetor.companion.services;

import com.google.android.gms.analytics.HitBuilders;

import org.welnetor.companion.App;

public class AnalyticsEventTracker {
    private static final AnalyticsEventTracker ourInstance = new AnalyticsEventTracker();

    public static AnalyticsEventTracker getInstance() {
        return ourInstance;
    }

    /**
     * Builds one event hit from category, action and label and sends it with App.getTracker().
     */
    public void trackEvent(String category, String action, String label) {
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
