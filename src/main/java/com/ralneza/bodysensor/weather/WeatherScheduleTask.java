/*
 * Schedules a repeating wake-up alarm and, on each firing, refreshes the stored weather in the
 * background. setAlarm registers a broadcast back to this receiver every ten minutes. onReceive
 * starts a WeatherTask, which runs WeatherUpdater.update and then pushes the data to the band when
 * that is enabled and the band is ready.
 */
package com.ralneza.bodysensor.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.util.UtilCalendar;

import timber.log.Timber;

public class WeatherScheduleTask extends BroadcastReceiver {

    final static long UPDATE_INTERVAL = 10 * 60 * 1000; // 10 minutes

    /**
     * Runs off the main thread because WeatherUpdater makes blocking network calls, and onReceive
     * runs on the main thread.
     */
    class WeatherTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            WeatherUpdater updater = new WeatherUpdater();
            updater.update(params[0]);
            // the band is given the stored weather when its weather toggle is on
            BleDeviceModel model = BleDeviceModel.getInstance();
            if (SharedPrefWrapper.getInstance().isDeviceWeatherEnable() && model.isDeviceReady()) {
                model.updateWeatherData();
            }
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherTask task = new WeatherTask();
        task.execute(context);
    }

    public static void setAlarm(Context context) {
        Timber.d("setupWeatherScheduleTask");
        UtilCalendar cal = new UtilCalendar(null);
        // The first trigger time comes from getFirstSecondBDay. If that time has already passed,
        // AlarmManager fires at once and then repeats every interval.
        cal = cal.getFirstSecondBDay();

        Intent intent = new Intent(context, WeatherScheduleTask.class);
        // The same request code and intent are used on every call, and FLAG_CANCEL_CURRENT cancels
        // the earlier PendingIntent. A repeated call therefore replaces the alarm instead of
        // adding a second one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(), UPDATE_INTERVAL, pendingIntent);
    }
}
