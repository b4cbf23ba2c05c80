/*
 * Abstract weather reading where subclasses supply an icon id, integer temperatures and humidity,
 * tagged with a public temperature unit code.
 */
package com.ixvanix.bluetooth.weather;

public abstract class WeatherSimpleData {
    public static final int TEMPERATURE_UNIT_TYPE_C = 0;
    public static final int TEMPERATURE_UNIT_TYPE_F = 1;
    /**
     * Starts at 0, equal to TEMPERATURE_UNIT_TYPE_C, until a caller assigns it.
     */
    public int temperatureUnitType;

    public abstract int getWeatherIconId();

    public abstract int getMinTemp();
    public abstract int getMaxTemp();
    public abstract int getCurTemp();
    public abstract int getHumidity();

}
