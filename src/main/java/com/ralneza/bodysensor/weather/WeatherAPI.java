/*
 * Declares the three GET endpoints that Retrofit turns into blocking calls: a forecast list by
 * unix time, the current weather and the current location.
 */
package com.ralneza.bodysensor.weather;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface WeatherAPI {
    @GET("/v1/weathers")
    List<WeatherData> queryForecastWeathers(@Query("unix_time") long unixTime);

    @GET("/v1/current_weathers")
    WeatherData queryCurrentWeather();

    @GET("/v1/locations")
    WeatherLocation queryCurrentLocation();
}
