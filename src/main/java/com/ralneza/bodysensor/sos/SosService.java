/*
 * Service that, on every start, posts an SOS notification under id 22 on the "connect_ble" channel
 * and cannot be bound. Its "stop detect" action broadcasts STOP_DETECTED to NotificationReceiver
 * with id 22 in the extras, which cancels that same notification, and on Android O and later
 * tapping the content opens MainActivity.
 */
package com.ralneza.bodysensor.sos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;

public class SosService extends Service {

    private static final String TAG = "SosService";

    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG, "SosService: onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "SosService: onStartCommand()");
        showNotification(getApplication(), "SOS", "SOS onDetect");
        return super.onStartCommand(intent, flags, startId);
    }

    public void showNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("connect_ble", "Stay connected", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        Intent broadcastIntent = new Intent(this, NotificationReceiver.class);
        broadcastIntent.setAction(NotificationReceiver.STOP_DETECTED);
        Bundle bundle = new Bundle();
        // This id must match the one passed to notify below, or the stop action would cancel a
        // different notification.
        bundle.putInt(NotificationReceiver.NOTIFICATION_ID, 22);
        broadcastIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and replaces its extras
        // with this bundle.
        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent passIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, and the stack builder puts
        // its declared parent activities behind it so Back follows that chain.
        passIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(passIntent);
        PendingIntent passPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the notification is ongoing, so it cannot be swiped away; the stop
            // action or a tap on the content (auto-cancel) removes it. The pre-O branch sets
            // neither ongoing nor a content intent.
            Notification notification = new Notification.Builder(context,"connect_ble")
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(passPendingIntent)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "stop detect", actionPendingIntent)
                    .build();

            manager.notify(22,notification);
        } else {
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "stop detect", actionPendingIntent)
                    .build();
            manager.notify(22, notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
