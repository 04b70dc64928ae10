/*
 * Reacts to a new Firebase instance token by posting it to the notifications API twice. The first
 * post is a registration carrying app id, culture, platform and content mode. The second is an
 * update naming which notification topics this device wants. The topics come from two switches in
 * default shared preferences, whose keys come from SettingsFragment.
 */
package org.welnetor.companion.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.welnetor.companion.R;
import org.welnetor.companion.fragments.SettingsFragment;

public class NotificationInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);

        updateNotifications(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Each endpoint is the base API URL from string resources joined with a path resource; the
        // post keys and fixed values also come from resources.
        String endpoint = ResourceHelper.getString(R.string.apiEndPoint) + ResourceHelper.getString(R.string.apiEndPointNotificationsRegister);

        RestClient restClient = new RestClient();
        restClient.setMethod();
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyApplicationId), ResourceHelper.getString(R.string.apiAppId));
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyCulture), ResourceHelper.getString(R.string.apiAppCulture));
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyDeviceToken), refreshedToken);
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyPlatform), ResourceHelper.getString(R.string.apiAppPlatform));
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyContentMode), ResourceHelper.getString(R.string.apiAppContentMode));

        restClient.execute(endpoint);
    }

    /**
     * Reads the switches at call time, so calling it again after a change sends the new topic list
     * for the given token.
     */
    public void updateNotifications(String refreshedToken) {
        SharedPreferences dataStore = PreferenceManager.getDefaultSharedPreferences(this);
        // Both switches default to on when never set, so a fresh install asks for both topics.
        boolean specialExhibits = dataStore.getBoolean(SettingsFragment.SPECIAL_EXHIBITS_NOTIFICATION_SWITCH, true);
        boolean latestNews = dataStore.getBoolean(SettingsFragment.LATEST_NEWS_NOTIFICATION_SWITCH, true);

        // Topic list by switch state: both on gives 2,3, news only gives 2, special exhibits only
        // gives 3, and both off gives an empty string, which is still sent.
        String topics = "";
        if (latestNews && specialExhibits) {
            topics = "2,3";
        } else if (latestNews) {
            topics = "2";
        } else if (specialExhibits) {
            topics = "3";
        }

        String endpoint = ResourceHelper.getString(R.string.apiEndPoint) + ResourceHelper.getString(R.string.apiEndPointNotificationsUpdate);

        RestClient restClient = new RestClient();
        restClient.setMethod();
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyDeviceToken), refreshedToken);
        restClient.setBodyValueForKey(ResourceHelper.getString(R.string.postKeyNotificationTypes), topics);

        restClient.execute(endpoint);
    }

}
