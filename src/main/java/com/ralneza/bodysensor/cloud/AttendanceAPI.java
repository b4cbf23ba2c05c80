/*
 * Retrofit calls on one attendances path: the POST sends an AttendanceBody and gets back an
 * AttendanceReturn, and the GET gets back a list filtered by the ti, p and d query values, both
 * delivered asynchronously through Callback.
 */
package com.ralneza.bodysensor.cloud;

import com.ralneza.bodysensor.data.cloud.AttendanceBody;
import com.ralneza.bodysensor.data.cloud.AttendanceReturn;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * for attendances
 */
public interface AttendanceAPI {

    @POST("/attendances")
    void createNewAttendance(@Body AttendanceBody body, Callback<AttendanceReturn> cb);

    @GET("/attendances")
    void queryAttendances(@Query("ti") String time, @Query("p") long paging,
                          @Query("d") String start, Callback<List<AttendanceReturn>> cb);

}
