/*
 * Responds to any broadcast delivered to it by scheduling the weather alarm through
 * WeatherScheduleTask.setAlarm, logging with Timber first; the intent's action is never checked.
 */
package com.ralneza.bodysensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.bodysensor.weather.WeatherScheduleTask;

import timber.log.Timber;

public class BootCompletedReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive !!");
        setupWeatherScheduleTask(context);
    }

    /**
     * Takes the receiver's context because setAlarm needs it.
     */
    private void setupWeatherScheduleTask(Context context){
        Timber.d("setupWeatherScheduleTask");
        WeatherScheduleTask.setAlarm(context);
    }
}
