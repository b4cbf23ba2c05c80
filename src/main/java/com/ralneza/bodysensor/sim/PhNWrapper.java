package com.ralneza.bodysensor.sim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.ralneza.bodysensor.MXWApp;

/**
 * Counts the phone's unseen missed calls and unread SMS, read from the call log and the SMS inbox.
 */
public class PhNWrapper {
    private static PhNWrapper sInstance = null;

    public static PhNWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new PhNWrapper();
        }
        return sInstance;
    }

    public int getCurrentMissedCall() {
        return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    public int getCurrentMissedSMS() {
        return count(Uri.parse("content://sms/inbox"), "read=?", new String[]{"0"});
    }

    private int count(Uri uri, String selection, String[] args) {
        ContentResolver resolver = MXWApp.getAppContext().getContentResolver();
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
