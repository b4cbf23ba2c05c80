/*
 * Runs the weather alarm end to end against a local WeatherServer, whose URL is handed over
 * through the "weather.api.url" system property. Once the alarm's PendingIntent fires, today's
 * eight Taipei records must be in DBProgramData. The last of them must also have been written to
 * the band as opcode 0x19 on the general characteristic.
 */
package com.ralneza.bodysensor.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.sharepreference.DeviceSystemKey;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherScheduleTaskTest extends BandApp {
    private WeatherServer mServer;

    @After
    public void stopServer() {
        // The server and the property belong to a single test. Clearing them stops the next test
        // from reaching a stopped server.
        mServer.stop();
        System.clearProperty("weather.api.url");
    }

    @Test
    public void theTenMinuteAlarmStoresTheDaysWeatherAndPushesItToTheBand() throws Exception {
        mServer = new WeatherServer("Taipei", 25.03, 121.56);
        System.setProperty("weather.api.url", mServer.getUrl());
        prefs().putBoolean(DeviceSystemKey.ENABLE_WEATHER.getKey(), true).apply();
        FakeBand band = connect("A200");

        // set from the app's start, from the start of today, in milliseconds
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        UtilCalendar today = new UtilCalendar(null).getFirstSecondBDay();
        assertEquals(today.getTimeInMillis(), alarm.getTriggerAtMs());
        // Ten minutes is 600000 ms.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        // Fires the alarm directly instead of moving the clock forward.
        alarm.operation.send();
        // getLastWrite keys writes by opcode ("G19"). A second byte of 7 is the index of the last
        // of the eight entries, so the wait ends only after the whole day has been pushed.
        assertTrue(FakeBand.idleUntil(() -> band.getLastWrite("G19") != null && band.getLastWrite("G19")[1] == 7, 10000));

        DBProgramData pd = DBProgramData.getInstance();
        assertTrue(pd.isExistDataByDayAndCity(today.getUnixTime(), "Taipei"));
        List<WeatherSimpleData> day = pd.getWeatherSimpleDataListByDate(today.getUnixTime(), 0);
        assertEquals(8, day.size());
        WeatherSimpleData last = day.get(7);
        assertTrue(last.getHumidity() > 0);
        // The expected packet is opcode, index 7, a 0, then the maximum, minimum and current
        // temperature, humidity and icon id, each cut to one byte.
        assertArrayEquals(new byte[]{0x19, 7, 0, (byte) last.getMaxTemp(), (byte) last.getMinTemp(), (byte) last.getCurTemp(),
                (byte) last.getHumidity(), (byte) last.getWeatherIconId()}, band.getLastWrite("G19"));
    }
}
