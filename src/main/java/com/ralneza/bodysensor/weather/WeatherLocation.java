/*
 * Holds the location string from the locations endpoint, which is used as the current city.
 */
package com.ralneza.bodysensor.weather;

public class WeatherLocation {
    String location;
}
