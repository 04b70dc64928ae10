package org.welnetor.companion.services;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.Managers.TalkTimesAlertManager;
import org.welnetor.companion.R;
import org.welnetor.companion.activities.MasterActivity;

/**
 * Fires for a scheduled talk alert. It expects the "title", "id" and "date" extras.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "TALK_TIMES_CHANNEL")
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText("The " + intent.getStringExtra("title") + " is in 15 minutes.");

        // Passes the talk id and an intent_call marker to MasterActivity, so tapping the
        // notification opens that talk.
        Intent resultIntent = new Intent(App.getInstance(), MasterActivity.class);
        resultIntent.putExtra("intent_call", "TALK_TIMES_INTENT_CALL");
        resultIntent.putExtra("id", intent.getStringExtra("id"));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MasterActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by the latest alert's.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification id 0 is shared by every alert, so a new alert replaces any one still shown.
        if (mNotifyMgr != null) {
            // Since Android Oreo a notification needs its channel to exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotifyMgr.createNotificationChannel(new NotificationChannel("TALK_TIMES_CHANNEL",
                        "Talk reminders", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Builds a notification and issues it
            mNotifyMgr.notify(0, mBuilder.build());
        }

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The sound and toast need no screen; the dialog is shown only on a main screen that is
        // still running.
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();

        final String id = intent.getStringExtra("id");
        final String title = intent.getStringExtra("title");
        MasterActivity activity = MasterActivity.getInstance();
        if (activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("The " + intent.getStringExtra("title") + " is in 15 minutes.")
                    .setCancelable(true)
                    .setPositiveButton("View", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MasterActivity.getInstance().loadTalkTime(id);
                            AnalyticsEventTracker.getInstance().trackEvent("Animal Talk Notification", "Tapped", title);
                        }
                    })
                    .setNegativeButton("Cancel", null);
            AlertDialog alert = builder.create();
            alert.show();
        }

        Toast.makeText(context, "The " + intent.getStringExtra("title") + " is in 15 minutes.", Toast.LENGTH_SHORT).show();

        // Clears the stored record for this id and date once the alert has been shown. The
        // manager reschedules from the content, which a new process loads first.
        final String date = intent.getStringExtra("date");
        final PendingResult pendingResult = goAsync();
        ContentManager.sharedInstance().loadContentInMemory(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                TalkTimesAlertManager.sharedInstance().removeNotification(id, date);
                pendingResult.finish();
                return true;
            }
        });
    }

}
