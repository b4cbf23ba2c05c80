/*
 * One setting constant, keyed to the latest hourly weather data update time.
 */
package com.ralneza.bodysensor.sharepreference;

public enum WeatherKey implements PreferenceKey {
    LATEST_HOUR_DATA_UPDATE_TIME("weather_latest_hour_date_update_time");

    private String key;

    WeatherKey(String key){
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
