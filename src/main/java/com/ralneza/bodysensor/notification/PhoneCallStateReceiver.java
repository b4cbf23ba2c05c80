/*
 * Carries an incoming caller's contact name, or the number when no contact matches, to the
 * tracker. onReceive stores the context and TelephonyManager that the shared listener later uses
 * for the contact lookup and for unregistering. The listener picks a format from the target
 * device's type code: one type is handed whole to MXWApp.phoneNotification, and the others go
 * through sendSection, which encodes to UTF-8, splits into strByte-byte chunks and passes each to
 * BleDeviceModel.
 */
package com.ralneza.bodysensor.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

import java.io.UnsupportedEncodingException;

/**
 * On a phone-state broadcast, registers a call-state listener that sends the caller to the tracker
 * when the state it reports is ringing.
 */
public class PhoneCallStateReceiver extends BroadcastReceiver {
    public Context mContext;
    public MGActivityTrackerApi mMaxwellBLE;
    /**
     * Chunk size in bytes of the encoded text.
     */
    public int strByte = 18;//最長字元數18;

    /**
     * Type codes compared with MXWApp.byDevicesSendMessage's result: 1 sends the caller and then
     * the incoming-call text, 2 sends them joined, 3 goes to MXWApp.phoneNotification.
     */
    private final int mSID2 = 1;
    private final int mE4 = 2;
    private final int mOldDevice = 3;
    private TelephonyManager mTelephonyManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // TelephonyManager object
        // Listening starts here and is removed after the first state it reports.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    private void sendSection(String incomNumber, int messageType) {

        String message = null;

        byte split[] = new byte[0];

        if (messageType == mSID2) {
            // Caller name or number goes first as a separate index-2 message; only the
            // incoming-call text is chunked.
            sendPhoneMessage(strToUtf8(incomNumber.trim()), 2);
            split = strToUtf8(mContext.getString(R.string.incoming_call));
        } else if (messageType == mE4) {
            message = incomNumber +" "+ mContext.getString(R.string.incoming_call);
            split = strToUtf8(message);
        }

        // The i == 0 term forces at least one pass, so an empty split, as for any type other than
        // 1 or 2, still yields one zero-length chunk with index 0. For 25 bytes: offset 0 sends 18
        // bytes with index 1, and offset 18 sends the remaining 7 with index 0.
        for (int i = 0; i == 0 || split.length > i; i += strByte) {
            if (i + strByte >= split.length) {
                byte[] slide = new byte[split.length - i];
                System.arraycopy(split, i, slide, 0, split.length - i);
                sendPhoneMessage(slide, 0);
            } else {
                byte[] slide = new byte[strByte];
                System.arraycopy(split, i, slide, 0, strByte);
                sendPhoneMessage(slide, 1);
            }
        }
    }

    /**
     * Looks the number up in the contacts provider and returns the first match's display name, or
     * an empty string when the cursor is null or has no rows; the cursor is closed after reading.
     */
    private String getContactName(String phoneNumber, Context cr) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME};

        String name = "";

        Cursor cursor = cr.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                name = cursor.getString(0); //取得contacts字段
            }
            cursor.close();
        }

        return name;
    }


    // through BleDeviceModel, which drops it within the no-disturbing window, as phoneNotification does
    private void sendPhoneMessage(byte[] message, int index) {
        BleDeviceModel.getInstance().newPhoneNotification(message, index);

    }


    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Non-ringing states send nothing but still reach the unregistering below.
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                // Either the app-level or the device-level incoming-call setting enables
                // forwarding.
                if (SharedPrefWrapper.getInstance().isIncomCallEnable()
                        || SharedPrefWrapper.getInstance().isDeviceIncomingCallEnable()) {
                    String incomNumber = incomingNumber.trim();
                    String contactName = getContactName(incomNumber, mContext);

                    int messageType = MXWApp.byDevicesSendMessage(DBProgramData.getInstance().getTargetDeviceMac());
                    if (messageType == mOldDevice) {
                        MXWApp.phoneNotification(incomNumber);
                    } else {

                        // An empty name from the lookup means no contact matched, so the trimmed
                        // number is sent.
                        if (contactName != null && !contactName.isEmpty()) {
                            sendSection(contactName, messageType);
                        } else {
                            sendSection(incomNumber, messageType);
                        }
                    }
                }
            }
            // Each broadcast's listener acts once, on the state it is first told; the next
            // broadcast registers another.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    };

    /**
     * Returns an empty array if the encoding is rejected.
     */
    public byte[] strToUtf8(String str) {
        byte bytwIndex[] = new byte[0];
        try {
            bytwIndex = str.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytwIndex;
    }

}
