/*
 * Brings the local weather table up to date in two stages. First it asks for the current city and,
 * if no row exists for today's day start and that city, it downloads the forecast for the day.
 * Then, unless the stored hour stamp already covers the current hour, it fetches the current
 * weather and merges it into the row for its 3-hour slot. The last-updated hour is kept in shared
 * preferences. Each network failure is logged and swallowed, so update never throws for them.
 */
package com.ralneza.bodysensor.weather;

import android.content.Context;

import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilFlurryLogger;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class WeatherUpdater {
    private SharedPrefWrapper mSharedPrefWrapper = SharedPrefWrapper.getInstance();
    private DBProgramData mProgramData = DBProgramData.getInstance();
    /**
     * Kept only for the analytics log calls; it is set at the start of each update.
     */
    private Context mContext;

    private boolean doesEnable() {
        return true;
    }

    /**
     * The order matters: a fresh forecast download resets the hour stamp to 0, and that forces the
     * current-hour fetch below to run.
     */
    public void update(Context context) {
        mContext = context;

        if (!doesEnable()) {
            Timber.d("Weather feature is disable");
            return;
        }

        if (!mProgramData.isWeatherTableExist()) {
            Timber.d("Weather table has not existed!");
            return;
        }

        // If the location lookup fails the city is "", and the check then runs against an empty
        // city.
        if (!hasWeatherDataTodayInCity(fetchCurrentCity())) {
            mSharedPrefWrapper.setWeatherLatestHourDataUpdateTime(0);
            fetchForecastWeatherData();
        } else {
            Timber.d("No need to fetch weather data today");
        }

        // The current time with its minutes cleared serves both as the key for the hourly check
        // and as the value that is stored.
        UtilCalendar cal = new UtilCalendar(null);
        cal = cal.getClearMinuteDay();
        if (hasLatestCurrentHourData(cal.getUnixTime())) {
            Timber.d("Already Latest hour data");
            return;
        }

        Timber.d("Not Latest hour data");
        fetchCurrentWeatherData(cal);
        // The hour is recorded even when fetchCurrentWeatherData caught a failure, so the next
        // attempt happens only in a later hour or after the stamp is reset to 0.
        mSharedPrefWrapper.setWeatherLatestHourDataUpdateTime(cal.getUnixTime());

    }

    private boolean hasWeatherDataTodayInCity(String city) {
        UtilCalendar cal = new UtilCalendar(null);
        cal = cal.getFirstSecondBDay();
        long unixTime = cal.getUnixTime();
        return mProgramData.isExistDataByDayAndCity(unixTime, city);
    }


    private boolean hasLatestCurrentHourData(long hourUnixTime) {
        // Uses >= so a stamp equal to the current hour counts as up to date. A stamp of 0 is never
        // up to date for a real hour.
        return mSharedPrefWrapper.getWeatherLatestHourDataUpdateTime() >= hourUnixTime;
    }

    private String fetchCurrentCity() {
        Timber.d("fetch current city");
        WeatherCloudWrapper cloudWrapper = WeatherCloudWrapper.getInstance();
        // Returned unchanged if the request or the field read throws.
        String city = "";

        try {
            WeatherLocation weatherLocation = cloudWrapper.getWeatherAPI().queryCurrentLocation();
            city = weatherLocation.location;
            UtilFlurryLogger.sendInfoEvent("fetch current city: " + weatherLocation.location, mContext);
        } catch (Exception e) {

            Timber.e("fetch current city fail: %s", e);
            UtilFlurryLogger.sendErrorEvent(String.format("fetch current city fail: %s", e), mContext);
        }

        return city;
    }

    private void fetchCurrentWeatherData(UtilCalendar updateTime) {
        long unixTime = updateTime.getUnixTime();
        Timber.d("fetching current weather data with %d...", unixTime);
        UtilFlurryLogger.sendInfoEvent(String.format("fetching current weather data with %d (%s)", unixTime, UtilLocale.calToString(updateTime, UtilLocale.DateFmt.YMDHMa)), mContext);

        WeatherCloudWrapper cloudWrapper = WeatherCloudWrapper.getInstance();
        try {
            WeatherData weatherData = cloudWrapper.getWeatherAPI().queryCurrentWeather();
            // Works on a clone so that the caller's calendar, which is stored afterwards as the
            // update stamp, keeps the unrounded hour.
            UtilCalendar cal = (UtilCalendar) updateTime.clone();
            // round down to the 3-hour slot the data is stored under
            cal.add(Calendar.HOUR_OF_DAY, -(cal.get(Calendar.HOUR_OF_DAY) % 3));
            long actualHourUnixTime = cal.getUnixTime();

            WeatherData dbWeatherData = mProgramData.getWeatherByDate(actualHourUnixTime);
            Timber.d("save weather data to %d", actualHourUnixTime);
            UtilFlurryLogger.sendInfoEvent(String.format("save current weather data to %d (%s)", actualHourUnixTime, UtilLocale.calToString(cal, UtilLocale.DateFmt.YMDHMa)), mContext);
            // A missing slot gets the whole response saved under the slot time. An existing slot
            // is updated only in its temperatures and weather ids, so its humidity and other
            // fields keep their stored values.
            if (dbWeatherData == null) {
                weatherData.dt = actualHourUnixTime;
                mProgramData.saveWeather(weatherData);
            } else {
                dbWeatherData.temp_c = weatherData.temp_c;
                dbWeatherData.temp_f = weatherData.temp_f;
                dbWeatherData.temp_min_c = weatherData.temp_min_c;
                dbWeatherData.temp_min_f = weatherData.temp_min_f;
                dbWeatherData.temp_max_c = weatherData.temp_max_c;
                dbWeatherData.temp_max_f = weatherData.temp_max_f;
                dbWeatherData.weather_id = weatherData.weather_id;
                dbWeatherData.weather_icon_id = weatherData.weather_icon_id;
                mProgramData.saveWeather(dbWeatherData);
            }
        } catch (Exception e) {
            Timber.e("fetching current weather data with %d fail...", unixTime);
            UtilFlurryLogger.sendErrorEvent(String.format("fetching current weather data with %d (%s) fail", unixTime, UtilLocale.calToString(updateTime, UtilLocale.DateFmt.YMDHMa)), mContext);
        }
    }

    private void fetchForecastWeatherData() {
        UtilCalendar cal1 = new UtilCalendar(null);
        UtilCalendar cal2 = cal1.getFirstSecondBDay();
        long unixTime = cal2.getUnixTime();
        Timber.d("fetching forecast weather data with %d...", unixTime);
        UtilFlurryLogger.sendInfoEvent(String.format("fetching forecast weather data with %d (%s)", unixTime, UtilLocale.calToString(cal2, UtilLocale.DateFmt.YMDHMa)), mContext);

        WeatherCloudWrapper cloudWrapper = WeatherCloudWrapper.getInstance();
        try {
            List<WeatherData> weatherDatas = cloudWrapper.getWeatherAPI().queryForecastWeathers(unixTime);
            // The list is saved together with the day-start time it was requested for.
            mProgramData.saveWeathers(weatherDatas, unixTime);
            UtilFlurryLogger.sendInfoEvent(String.format("save forecast weather data with %d (%s)", unixTime, UtilLocale.calToString(cal2, UtilLocale.DateFmt.YMDHMa)), mContext);
        } catch (Exception e) {

            Timber.e("fetching forecast weather data fail with %d...", unixTime);
            UtilFlurryLogger.sendErrorEvent(String.format("fetching forecast weather data fail with %d (%s)", unixTime, UtilLocale.calToString(cal2, UtilLocale.DateFmt.YMDHMa)), mContext);
        }
    }
}
