/*
 * Builds and holds one Retrofit client for the weather endpoints, reached through a lazily created
 * shared instance. Construction wires the HTTP and callback executors, the endpoint and a header
 * interceptor into a RestAdapter, then creates the WeatherAPI proxy that getWeatherAPI hands out.
 */
package com.ralneza.bodysensor.weather;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;

public class WeatherCloudWrapper {
    private static WeatherCloudWrapper sCloudWrapper;

    /**
     * Sent as a header on every request by WebApiAuthenticator.
     */
    public final static String NYFTII_CLOUD_TOKEN = "YOUR_CLOUD_TOKEN";
    public final static String WEB_API_ENDPOINT = "https://weather-api.example/api";

    private WeatherAPI mWeatherAPI;

    public WeatherCloudWrapper() {
        // Requests run one at a time on a single background thread, and callbacks are delivered on
        // the Android main thread.
        init(Executors.newSingleThreadExecutor(), new MainThreadExecutor());
    }

    public WeatherCloudWrapper(Executor httpExecutor, Executor callbackExecutor) {
        init(httpExecutor, callbackExecutor);
    }

    public static WeatherCloudWrapper getInstance() {
        if (sCloudWrapper == null) sCloudWrapper = new WeatherCloudWrapper();
        return sCloudWrapper;
    }

    /**
     * If an instance already exists, the given executors are ignored and the existing instance is
     * returned.
     */
    public static WeatherCloudWrapper getInstance(Executor httpExecutor, Executor callbackExecutor) {
        if (sCloudWrapper == null)
            sCloudWrapper = new WeatherCloudWrapper(httpExecutor, callbackExecutor);
        return sCloudWrapper;
    }

    private void init(Executor httpExecutor, Executor callbackExecutor) {
        // A JVM system property "weather.api.url" overrides the default endpoint when it is set.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setExecutors(httpExecutor, callbackExecutor)
                .setEndpoint(System.getProperty("weather.api.url", WEB_API_ENDPOINT))
                .setRequestInterceptor(new WebApiAuthenticator())
                .build();
        mWeatherAPI = restAdapter.create(WeatherAPI.class);
    }

    public WeatherAPI getWeatherAPI() {
        return mWeatherAPI;
    }

    /**
     * Runs before each request and adds the token and JSON Accept and Content-type headers.
     */
    private class WebApiAuthenticator implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("nyftii-cloud-token", NYFTII_CLOUD_TOKEN);
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-type", "application/json");
        }
    }
}
