package org.welnetor.companion.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.welnetor.companion.Managers.ContentManager;
import org.welnetor.companion.Managers.TalkTimesAlertManager;

/**
 * Alarms do not survive a reboot. TalkTimesAlertManager enables this receiver while reminders are
 * stored; on BOOT_COMPLETED it loads the saved content and lets the manager schedule them again.
 */
public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;

        final PendingResult pendingResult = goAsync();
        ContentManager.sharedInstance().loadContentInMemory(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Building the manager reschedules every stored reminder.
                TalkTimesAlertManager.sharedInstance();
                pendingResult.finish();
                return true;
            }
        });
    }
}
