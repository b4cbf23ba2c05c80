/*
 * Sends emergency texts to every destination in a list through the default SmsManager. Without a
 * location each destination gets one message; with one, each gets a detail message followed by a
 * second message holding link text built from the coordinates. All sends share the sent and
 * delivered PendingIntents made in the constructor, and each one logs an info event through
 * UtilFlurryLogger.
 */
package com.ralneza.bodysensor.sos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.Spanned;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilFlurryLogger;

import java.util.List;

import timber.log.Timber;

public class EmergencyMessageSender {
    private Context mContext;
    private SmsManager smsManager;
    private PendingIntent sentPI;
    private PendingIntent deliveredPI;
    private final static String SENT = "SMS_SENT";
    private final static String DELIVERED = "SMS_DELIVERED";

    public EmergencyMessageSender(Context context) {
        mContext = context;
        Intent sentPIIntent = new Intent(SENT);
        // The system fires these broadcasts with the SMS_SENT or SMS_DELIVERED action once a
        // message is sent or delivered; request code 0 is used for both.
        sentPI = PendingIntent.getBroadcast(mContext, 0, sentPIIntent, 0);
        Intent deliveredPIIntent = new Intent(DELIVERED);
        deliveredPI = PendingIntent.getBroadcast(mContext, 0, deliveredPIIntent, 0);
        smsManager = SmsManager.getDefault();
    }

    /**
     * Despite the parameter name, each entry is passed to sendTextMessage as the destination
     * address; an empty list sends nothing, and the link is built once and reused for every
     * contact.
     */
    public void sendEmergencySMS(List<String> emails, String name, Location location) {
        if (location == null) {
            Timber.i("sendEmergencySMS > Location : cannot get location information");
            for (String email : emails) {
                sendEmergencySMStoContact(email, name);
            }
        } else {
            String link = this.getLocationLink(location);
            for (String email : emails) {
                sendEmergencySMStoContactWithLocation(email, name, link);
            }
        }
    }

    private String getLocationLink(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Timber.i("sendEmergencySMS > Location : " + latitude + " | " + longitude);
        // The string resource takes latitude then longitude; fromHtml followed by toString strips
        // markup so the SMS carries plain text.
        String link = String.format(mContext.getString(R.string.sos_sms_link), latitude, longitude);
        Spanned spanned = Html.fromHtml(link);
        link = spanned.toString();

        return link;
    }

    private void sendEmergencySMStoContact(String number, String name) {
        Timber.i("send SMS to : " + number + " | " + name);
        String message = String.format(mContext.getString(R.string.sos_sms_detail_no_link), name, mContext.getString(R.string.app_name));
        smsManager.sendTextMessage(number, null, message, sentPI, deliveredPI);
        // Log
        Timber.i("message1 : "+message);
        UtilFlurryLogger.sendInfoEvent("send SMS", mContext);
    }

    private void sendEmergencySMStoContactWithLocation(String number, String name, String link) {
        Timber.i("send SMS to : " + number + " | " + name);
        String message = String.format(mContext.getString(R.string.sos_sms_detail), name, mContext.getString(R.string.app_name));
        // Two separate sends per contact: the detail message first, then the link on its own.
        smsManager.sendTextMessage(number, null, message, sentPI, deliveredPI);
        Timber.i("message1 : "+message);
        smsManager.sendTextMessage(number, null, link, sentPI, deliveredPI);
        // Log
        Timber.i("link : "+link);
        UtilFlurryLogger.sendInfoEvent("send SMS with location", mContext);
    }
}
