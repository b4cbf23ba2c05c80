/*
 * Re-registers the repeating weather alarm whenever it receives a broadcast, by calling
 * WeatherScheduleTask.setAlarm.
 */
package com.ralneza.bodysensor.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WeatherScheduleBootComplete extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        WeatherScheduleTask.setAlarm(context);
    }
}
