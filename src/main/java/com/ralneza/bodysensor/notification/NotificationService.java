/*
 * Forwards posted notifications from enabled apps to the tracker as UTF-8 byte chunks.
 * onNotificationPosted checks the package against DBProgramData, suppresses repeats using the last
 * forwarded text and id kept in oldMessage and oldID, and passes the rest to messageCheck, which
 * builds the text, splits it and sends each piece through sendMessage. The tracker is looked up
 * with mContext, which only openNotificationAccess assigns.
 */
package com.ralneza.bodysensor.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NotificationService extends NotificationListenerService {
    public Context mContext;
    public MGActivityTrackerApi mMaxwellBLE;
    /**
     * Chunk limit counted in bytes of the UTF-8 encoding, not in characters.
     */
    public int strByte = 18;//最長字元數18;
    public String oldMessage = "";
    public int oldID = 0;


    public NotificationService() {
        super();
    }

    @Override

    public void onNotificationPosted(StatusBarNotification sbn) {

        mMaxwellBLE = MGActivityTracker.getInstance(mContext);
        if (selectNotification(sbn)) {

            // Clearable posts with ticker text: new text is forwarded, while identical text is
            // forwarded only when it comes from the same notification id as the last one, so an
            // update of one notification repeats and another id carrying that same text is
            // dropped.
            if (sbn.getNotification().tickerText != null && sbn.isClearable()) {
                // Whitespace is stripped before comparing, so texts differing only in spacing
                // count as repeats.
                if (!oldMessage.equals(sbn.getNotification().tickerText.toString().replaceAll("\\s+", ""))) {
                    oldID = sbn.getId();
                    oldMessage = sbn.getNotification().tickerText.toString().replaceAll("\\s+", "");
                    messageCheck(sbn);
                } else {
                    if (oldMessage.equals(sbn.getNotification().tickerText.toString().replaceAll("\\s+", ""))) {
                        if (oldID == sbn.getId()) {
                            oldID = sbn.getId();
                            oldMessage = sbn.getNotification().tickerText.toString();
                            messageCheck(sbn);
                        }
                    } else {
                        if (oldID == sbn.getId() && oldMessage.equals(sbn.getNotification().tickerText.toString())) {
                            messageCheck(sbn);
                        }
                    }
                }

            } else if (!sbn.isClearable() && sbn.getNotification().tickerText != null) {
                // Non-clearable posts are forwarded only when the ticker starts with this
                // lowercase word or the app label equals it.
                if (sbn.getNotification().tickerText.toString().toLowerCase().indexOf("line") == 0) {
                    messageCheck(sbn);
                } else if (!sbn.isClearable() && getPackageInfo(sbn).toLowerCase().equals("line")) {
                    messageCheck(sbn);
                }
            }

        }

    }


    /**
     * On an encoding exception returns an empty array, which callers still send.
     */
    private byte[] strToUtf8(String str) {
        Log.e("sendMessage","before Utf8"+str);
        byte bytwIndex[] = new byte[0];
        try
        {
            bytwIndex = str.getBytes("UTF-8");

        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return bytwIndex;
    }



    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    /**
     * Stores the context for the tracker lookup, then opens the system screen for granting
     * notification-listener access.
     */
    public void openNotificationAccess(Context c) {
        mContext = c;
        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        c.startActivity(intent);
    }


    public boolean selectNotification(StatusBarNotification sbn) {
        return DBProgramData.getInstance().queryApplicationInfoData(sbn.getPackageName());
    }


    public void sendMessage(byte[] message, int index) {


        Log.e("sendMessage","message"+message+"index"+index);

            mMaxwellBLE.setNotificationMessage(message,index);

    }

    /**
     * When MXWApp.byDevicesSendNotification accepts the target device's MAC, the app label goes
     * first with index 2 and then only the ticker text; otherwise label and ticker are joined by a
     * space. Splitting is by bytes, so a multi-byte character can straddle two chunks.
     */
    public void messageCheck(StatusBarNotification sbn) {
        String message;
        if (MXWApp.byDevicesSendNotification(DBProgramData.getInstance().getTargetDeviceMac())) {
            sendMessage(strToUtf8(getPackageInfo(sbn).trim()),2);
            message = String.valueOf(sbn.getNotification().tickerText);

        }else{
            message = String.valueOf(getPackageInfo(sbn) +" "+ sbn.getNotification().tickerText);
        }

        if (message != null) {
            byte fullMessage[] = strToUtf8(message);
            if (fullMessage.length > strByte) {

                // send in strByte-sized chunks; index 1 = more to follow, 0 = last chunk
                for(int i = 0; fullMessage.length > i; i+=strByte){
                    // For 40 bytes: offsets 0 and 18 send 18 bytes each and offset 36 sends the
                    // last 4; at exactly 36 bytes the offset-18 chunk is the last.
                    if(i+strByte >= fullMessage.length){
                        byte[] slide = new byte[fullMessage.length-i];
                        System.arraycopy(fullMessage,i,slide,0,fullMessage.length-i);
                        sendMessage(slide,0);
                    }else{
                        byte[] slide = new byte[strByte];
                        System.arraycopy(fullMessage,i,slide,0,strByte);
                        sendMessage(slide,1);
                    }
                }
            } else {
                    sendMessage(fullMessage, 0);
            }

        }
    }


    /**
     * Scans every installed package for the poster and returns its label, or null when none
     * matches.
     */
    public String getPackageInfo(StatusBarNotification sbn) {
        String appName = null;
        List<PackageInfo> packageInfo = getPackageManager().getInstalledPackages(0);
        for (int x = 0; x < packageInfo.size(); x++) {
            PackageInfo mat = packageInfo.get(x);
            if (mat.packageName.equals(sbn.getPackageName())) {
                appName = mat.applicationInfo.loadLabel(getPackageManager()).toString();
            }

        }
        return appName;
    }

}
