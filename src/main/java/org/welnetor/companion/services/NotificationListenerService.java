/*
 * Receives Firebase push messages and, for those carrying both a notification part and a data
 * payload, shows a system notification that opens the matching news or exhibit item. Work moves to
 * the main thread, where ContentManager loads content and then news into memory; only after both
 * callbacks fire are "type" and "identifier" read from the payload. sendNotification keeps types
 * "2" and "3" only, looks the item up by id in the "news" or "exhibits" content, and builds a
 * notification whose tap intent carries the item's JSON to MasterActivity.
 */
package org.welnetor.companion.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;
import org.welnetor.companion.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListenerService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) 
    {
        Map<String, String> data = remoteMessage.getData();
        // Both parts are required: the body text comes from the notification part, while type and
        // identifier come from the data map.
        if(remoteMessage.getNotification() != null && data.size() > 0)
        {
            final JSONObject payload = new JSONObject(remoteMessage.getData());
            final String body = remoteMessage.getNotification().getBody();

            // FirebaseMessagingService calls onMessageReceived off the main thread, so the loading
            // chain is posted to the main looper.
            Handler h = new Handler(getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    prepareSendNotification(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // If a key is missing, getString throws and type can stay empty, which
                            // sendNotification rejects without showing anything.
                            String type = "";
                            String identifier = "";
                            try
                            {
                                type = payload.getString("type");
                                identifier = payload.getString("identifier");
                            }
                            catch (JSONException ex)
                            {
                                Logger.logException("JSON", ex);
                            }

                            sendNotification(body, type, identifier);
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the two loads one after the other, news only once content has loaded; onReady then gets
     * a fresh Message that the caller ignores.
     */
    private void prepareSendNotification(final Handler.Callback onReady)
    {
        ContentManager.sharedInstance().loadContentInMemory(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ContentManager.sharedInstance().loadNewsInMemory(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        onReady.handleMessage(new Message());
                        return true;
                    }
                });

                return true;
            }

        });
    }

    private void sendNotification(String body, String type, String identifier)
    {
        // Only type "2" or "3" gets through; for example "3" gives title "Exhibit Update", extra
        // "exhibitItem" and key "exhibits", while "1" returns here.
        if(!type.equalsIgnoreCase("2") && !type.equalsIgnoreCase("3"))
            return;

        String title = type.equals("3") ? "Exhibit Update" : "News Update";
        String extra = type.equals("3") ? "exhibitItem" : "newsItem";
        String jsonKey = type.equals("3") ? "exhibits" : "news";
        JSONObject retrievedItem = null;
        try
        {
            retrievedItem = getContentItemForId(identifier, jsonKey);
        }
        catch (JSONException ex)
        {
            Logger.logException("JSON", ex);
        }

        // Null means the lookup threw, the content key was absent, or no item had this id; in each
        // case nothing is shown.
        if(retrievedItem == null)
            return;

        PendingIntent pendingIntent = getPendingIntent(extra, retrievedItem);
        String channelId = getString(R.string.default_notification_channel_id);
        Notification notification = buildNotification(channelId, title, body, pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if(manager != null)
        {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification is shown only if its channel exists, so the channel
                // is created before every notify.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Zoo Notification Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }

            // A fixed id of 0 makes each new notification replace the one still on screen.
            manager.notify(0 /* Notification ID */, notification);
        }
    }

    private PendingIntent getPendingIntent(String extra, JSONObject retrievedItem)
    {
        Intent intent = new Intent(App.getInstance(), MasterActivity.class);
        intent.putExtra(extra, retrievedItem.toString());
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // and its extras are replaced by the latest item's.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Notification buildNotification(String channelId, String title, String body, PendingIntent pendingIntent)
    {
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .build();

    }

    /**
     * Returns the first item in the key's "collection" array whose "id" equals idToFind, or null
     * if none does or the content has no such key. Throws if "collection" or an item's "id" is
     * absent.
     */
    private JSONObject getContentItemForId(String idToFind, String contentKey) throws JSONException
    {
        JSONObject models = ContentManager.sharedInstance().getContentForKey(contentKey);
        if(models == null)
            return null;
        JSONArray collection = models.getJSONArray("collection");

        for(int i = 0; i < collection.length(); i++)
        {
            JSONObject item = collection.getJSONObject(i);
            if(idToFind.equals(item.getString("id")))
            {
                return item;
            }
        }
        return null;
    }
}
