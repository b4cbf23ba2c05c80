/*
 * Service that posts a fixed "Emergency" notification each time it is started and cannot be bound,
 * since onBind returns null. showNotification builds the notification for the running Android
 * version and posts it under id 23, so a new start replaces the earlier notification instead of
 * stacking another.
 */
package com.ralneza.bodysensor.sos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralneza.bodysensor.R;

public class EmergencyNotifyService extends Service {

    private static final String TAG = "Emergency";

    @Override
    public void onCreate(){
        super.onCreate();
        Log.d(TAG, "Emergency: onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Emergency: onStartCommand()");
        showNotification(getApplication(), "Emergency", "Emergency Demo");
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    public void showNotification(Context context, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating "connect_ble" on every call keeps one
        // channel with that id rather than adding more, and SosService uses the same id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("connect_ble", "Stay connected", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context,"connect_ble")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .build();

            manager.notify(23,notification);
        } else {
            // Before O the builder takes no channel and uses the application context in place of
            // the context argument.
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .build();
            manager.notify(23, notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
