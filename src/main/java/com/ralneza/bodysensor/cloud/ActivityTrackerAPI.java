/*
 * Declares asynchronous Retrofit calls that each POST a list of daily activity, daily sleep or
 * hourly activity records as the request body to its own path, then report a GeneralReturn or a
 * failure through the given Callback.
 */
package com.ralneza.bodysensor.cloud;

import com.ralneza.bodysensor.data.cloud.DailyActivityBody;
import com.ralneza.bodysensor.data.cloud.DailySleepBody;
import com.ralneza.bodysensor.data.cloud.GeneralReturn;
import com.ralneza.bodysensor.data.cloud.HourlyActivityBody;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * for activity tracker
 */
public interface ActivityTrackerAPI {

    @POST("/dailyactivity_records")
    void postDailyActivityData(@Body List<DailyActivityBody> data, Callback<GeneralReturn> cb);

    @POST("/dailysleep_records")
    void postDailySleepData(@Body List<DailySleepBody> data, Callback<GeneralReturn> cb);

    @POST("/hourlyactivity_records")
    void postHourlyActivityData(@Body List<HourlyActivityBody> data, Callback<GeneralReturn> cb);

}
