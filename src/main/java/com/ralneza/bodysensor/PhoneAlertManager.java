/*
 * Plays the default alarm ringtone, posts a status-bar notification that opens MainActivity, and
 * shows one alert dialog at a time. All of this goes through a single instance, which initInstance
 * creates once and getInstance then returns. One Handler runs the timeouts: playing the ringtone
 * schedules a stop after DELAY_STOP_ALERT, and showing a typed alert schedules cancelAlertDialog
 * after the same delay. mAlertDialog is the shared state: it is non-null while a dialog is up,
 * cancelAlertDialog clears it, and the typed showAlertDialog does nothing while it is set.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralneza.bodysensor.ui.WarningUtil;

/**
 * The manager which controls and manages the phone alert such as ringtone and notification
 *
 */
public class PhoneAlertManager {
    //Delay 10s to stop playing alert ringtone
    public static final int DELAY_STOP_ALERT = 10000;
    /**
     * Serves as both the notification id and the PendingIntent request code, so a new alert
     * replaces the previous notification instead of stacking.
     */
    public static final int NOTIFICATION_ALERT = 500;
    private Ringtone mRingtone;
    private Context mContext;
    private Dialog mAlertDialog;
    /**
     * Only used to post delayed runnables, and tied to the looper of the thread that creates the
     * manager.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {}
    };
    private Runnable mRunnableCancelDialog = new Runnable() {
        @Override
        public void run() {
            cancelAlertDialog();
        }
    };
    private Runnable mRunnableStopRingtone = new Runnable() {
        @Override
        public void run() {
            stopRingtone();
        }
    };

    private static PhoneAlertManager sManager = null;

    private PhoneAlertManager(Context context) {
        // Holding the application context keeps the long-lived singleton from referencing the
        // calling component.
        this.mContext = context.getApplicationContext();
        // Resolved once from the default alarm sound, and every play and stop below reuses this
        // object.
        this.mRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
    }

    public static void initInstance(Context context) {
        // Later calls are ignored, so the first context wins, and getInstance returns null until
        // this has run.
        if (sManager == null)
            sManager = new PhoneAlertManager(context);
    }

    public static PhoneAlertManager getInstance() {
        return sManager;
    }

    private void stopRingtone() {
        if (mRingtone.isPlaying()) {
            mRingtone.stop();
        }
    }

    public void playRingtoneFor10Seconds() {
        mRingtone.play();
        // After 10000 ms the runnable calls stopRingtone, which does nothing if the sound has
        // already stopped.
        mHandler.postDelayed(mRunnableStopRingtone, DELAY_STOP_ALERT);
    }

    public void showNotification(String title) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, NOTIFICATION_ALERT, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification noti = new Notification.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_notification)
                .setTicker(title)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(title)
                .setContentIntent(contentIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ALERT, noti);
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(NOTIFICATION_ALERT);
        // Cancelling the notification also silences the alarm.
        stopRingtone();
    }

    private void cancelAlertDialog() {
        if (mAlertDialog != null) {
            // Removing the pending auto-cancel stops a timed run from later dismissing a newer
            // dialog shown in the meantime.
            mHandler.removeCallbacks(mRunnableCancelDialog);
            stopRingtone();
            mAlertDialog.dismiss();
            // Clearing the field lets the typed showAlertDialog run again, and a repeat call finds
            // null and does nothing.
            mAlertDialog = null;
        }
    }

    private void showLowBatteryDialog(Activity activity) {
        showAlertDialog(activity, mContext.getString(R.string.dlg_bt_device_low_battery_title), mContext.getString(R.string.dlg_low_battery_des));
    }

    private void showOutOfRangeDialog(Activity activity) {
        showAlertDialog(activity, mContext.getString(R.string.dlg_bt_device_out_of_range_alert_title), mContext.getString(R.string.dlg_bt_device_out_of_range_alert_description_far));
    }

    private void showFindPhoneDialog(Activity activity) {
        // A full-screen dialog from its own layout that the back key cannot dismiss, so only OK or
        // the timeout closes it.
        mAlertDialog = new Dialog(activity, R.style.dlg_full_screen_bb);
        mAlertDialog.setCancelable(false);
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAlertDialog.setContentView(R.layout.dlg_find_phone);

        Button btnOK = (Button) mAlertDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelAlertDialog();
            }
        });

        mAlertDialog.show();
    }

    public void showSOSDialog(Activity activity, String msg) {
        // An SOS replaces any open alert instead of being skipped, and it gets no ringtone or
        // timed dismissal here.
        if (mAlertDialog != null) {
            cancelAlertDialog();
        }
        showAlertDialog(activity, mContext.getString(R.string.profile_sos), msg);
    }

    private void showAlertDialog(Activity activity, String title, String msg) {
        mAlertDialog = WarningUtil.getDialogOK(activity,
                title,
                msg,
                mContext.getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        cancelAlertDialog();
                    }
                });
        mAlertDialog.show();
    }

    private void cancelAlerDialogDelay(int delay) {
        mHandler.postDelayed(mRunnableCancelDialog, delay);
    }

    public void showAlertDialog(Activity activity, AlertType type) {
        // Any dialog already on screen, SOS included, suppresses a new one, so an out-of-range
        // event during a low-battery dialog is dropped.
        if (mAlertDialog == null) {
            switch (type) {
                case LOW_BATTERY:
                    showLowBatteryDialog(activity);
                    break;
                case OUT_OF_RANGE:
                    showOutOfRangeDialog(activity);
                    break;
                case FIND_PHONE:
                    showFindPhoneDialog(activity);
                    break;
                default:
                    break;
            }
            mRingtone.play();
            // Ringtone and dialog share one timeout: after 10000 ms cancelAlertDialog closes the
            // dialog and stops the sound.
            cancelAlerDialogDelay(DELAY_STOP_ALERT);
        }
    }

    public enum AlertType {
        LOW_BATTERY,
        OUT_OF_RANGE,
        FIND_PHONE
    }
}
