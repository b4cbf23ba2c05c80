/*
 * Reports whether a notification listener named by className is enabled, by searching the system's
 * enabled_notification_listeners setting. A null setting makes the first read throw, and the
 * fallback then reads it again and returns false.
 */
package com.ralneza.bodysensor.workaround;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import timber.log.Timber;

public class WNotification {


    public boolean isEnableNotification(Context ctx , String className){
        String notificationListeners = null;
        try {
            notificationListeners     = Settings.Secure.getString(ctx.getContentResolver(),"enabled_notification_listeners");
            // A plain substring match, so any entry that contains className counts as a match.
            return notificationListeners.contains(className);
        }catch (Exception e){
            e.printStackTrace();
            Timber.d("Device"+ Build.MANUFACTURER);
            return isSamesungEnableNotification(ctx ,className);
        }

    }

    /**
     * Reads the same setting again but checks for null first, so a missing setting gives false.
     */
    private boolean isSamesungEnableNotification(Context ctx , String className){
        String notificationListeners  = Settings.Secure.getString(ctx.getContentResolver(),"enabled_notification_listeners");
        if(notificationListeners == null){
            return false;
        }else{
           return notificationListeners.contains(className);
        }


    }

}
