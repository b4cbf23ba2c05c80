/*
 * Holds one weather record as it is stored and as the endpoints return it, with each temperature
 * kept in both Celsius and Fahrenheit. The getters inherited from WeatherSimpleData choose a unit
 * by the inherited temperatureUnitType and truncate the value to an int.
 */
package com.ralneza.bodysensor.weather;

import com.ixvanix.bluetooth.weather.WeatherSimpleData;

public class WeatherData extends WeatherSimpleData {
    public long id;
    /**
     * WeatherUpdater sets this to the unix time of the 3-hour slot before it saves a new
     * current-weather row.
     */
    public long dt;
    public String dt_txt;
    public String city;
    public long city_id;
    public double temp_c; // in celcius
    public double temp_min_c; // in celcius
    public double temp_max_c; // in celcius
    public double daily_temp_min_c; // in celcius
    public double daily_temp_max_c; // in celcius
    public double temp_f; // in farenheit
    public double temp_min_f; // in farenheit
    public double temp_max_f; // in farenheit
    public double daily_temp_min_f; // in farenheit
    public double daily_temp_max_f; // in farenheit
    public int humidity;
    public String sys_pod;
    /**
     * Copied together with weather_icon_id when a stored slot is refreshed.
     */
    public int weather_id;
    public int weather_icon_id;


    // unit type 0 is Celsius, anything else Fahrenheit
    @Override
    public int getCurTemp() {
        // The cast truncates toward zero, so 23.9 becomes 23 and -2.7 becomes -2.
        if (temperatureUnitType == 0)
            return (int) temp_c;
        return (int) temp_f;
    }

    @Override
    public int getMaxTemp() {
        if (temperatureUnitType == 0)
            return (int) temp_max_c;
        return (int) temp_max_f;
    }

    @Override
    public int getMinTemp() {
        if (temperatureUnitType == 0)
            return (int) temp_min_c;
        return (int) temp_min_f;
    }

    @Override
    public int getHumidity() {
        return humidity;
    }

    @Override
    public int getWeatherIconId() {
        return weather_icon_id;
    }
}
