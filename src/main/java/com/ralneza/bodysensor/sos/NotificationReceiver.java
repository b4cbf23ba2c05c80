/*
 * Cancels a notification on the STOP_DETECTED broadcast, taking the id to cancel from the
 * NOTIFICATION_ID extra, which SosService's stop action sets to 22. Other actions are ignored.
 */
package com.ralneza.bodysensor.sos;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    public static final String STOP_DETECTED = "com.ralneza.bodysensor.sos.STOP_DETECTED";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (STOP_DETECTED.equals(action)) {
            int notifyId = intent.getExtras().getInt(NOTIFICATION_ID);
            NotificationManager manager=(NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notifyId);
        }
    }
}
