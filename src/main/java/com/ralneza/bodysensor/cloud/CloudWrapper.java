/*
 * Builds one Retrofit RestAdapter for the fixed endpoint and creates the attendance and
 * activity-tracker API proxies from it, so both share its executors and request interceptor. The
 * inner interceptor reads mAccessToken at each request, so setAccessToken affects later calls
 * without rebuilding anything. newInstance keeps a single shared instance, while the public
 * constructors make separate ones that are not stored.
 */
package com.ralneza.bodysensor.cloud;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;

/**
 * communication to cloud
 */
public class CloudWrapper {

    private static CloudWrapper sCloudWrapper;

    public static final String WEB_API_ENDPOINT = "https://cloud-api.example/api";

    private AttendanceAPI mAttendanceAPI;
    private ActivityTrackerAPI mActivityTrackerAPI;
    private String mAccessToken;

    /**
     * Returns the stored instance; only the first call creates it, with default executors.
     */
    public static CloudWrapper newInstance() {
        if (sCloudWrapper == null) {
            sCloudWrapper = new CloudWrapper();
        }
        return sCloudWrapper;
    }

    /**
     * The executors are used only when no instance exists yet; otherwise they are ignored and the
     * earlier instance is returned.
     */
    public static CloudWrapper newInstance(Executor executor, Executor mainExecutor) {
        if (sCloudWrapper == null) {
            sCloudWrapper = new CloudWrapper(executor, mainExecutor);
        }
        return sCloudWrapper;
    }

    public CloudWrapper(Executor executor, Executor mainExecutor) {
        init(executor, mainExecutor);
    }

    public CloudWrapper() {
        // Requests run on one background thread, and callbacks are delivered on the Android main
        // thread.
        init(Executors.newSingleThreadExecutor(), new MainThreadExecutor());
    }

    private void init(Executor executor, Executor mainExecutor) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setExecutors(executor, mainExecutor)
                .setEndpoint(WEB_API_ENDPOINT)
                .setRequestInterceptor(new WebApiAuthenticator())
                .build();

        mAttendanceAPI = restAdapter.create(AttendanceAPI.class);
        mActivityTrackerAPI = restAdapter.create(ActivityTrackerAPI.class);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public CloudWrapper setAccessToken(String accessToken) {
        mAccessToken = accessToken;
        return this;
    }

    public AttendanceAPI getAttendanceAPI() {
        return mAttendanceAPI;
    }

    public ActivityTrackerAPI getActivityTrackerAPI() {
        return mActivityTrackerAPI;
    }

    /**
     * Adds JSON Accept and Content-type headers to every request made through either API, and the
     * access token once one is set.
     */
    private class WebApiAuthenticator implements RequestInterceptor {

        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-type", "application/json");
            // As a non-static inner class, the interceptor reads the enclosing instance's field at
            // request time, not when it was built.
            if (mAccessToken != null) {
                request.addHeader("Authorization", "Bearer " + mAccessToken);
            }
        }

    }

}
