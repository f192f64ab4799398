/*
 * Removes the auto profile notification whose id the Cancel action put in the
 * extra:notification_id extra.
 */
package com.dordatix.autoprofile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordatix.autoprofile.utils.NotificationHelper;

/**
 * Handles the notification's Cancel action by removing that notification.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which is passed to the removal unchanged.
        int notificationId = intent.getIntExtra("extra:notification_id", 0);
        NotificationHelper.removeAutoProfileNotification(context, notificationId);
    }
}
