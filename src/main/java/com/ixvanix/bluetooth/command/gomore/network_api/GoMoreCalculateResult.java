/*
 * Callback contract for workout calculations. The success method receives the start time, the
 * workout id and the first result entry. The two failure forms distinguish a reported status from
 * other failures.
 */
package com.ixvanix.bluetooth.command.gomore.network_api;

import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;

import java.util.Date;

public interface GoMoreCalculateResult {
    void goMoreReturnParameter(Date startTime
            , String userWorkoutID
            , String training_effect
            , String time_seconds_recovery
            , String vo2max
            , ZoneGroup zone_spot);

    void goMoreCalculateFail();
    void goMoreCalculateFail(Date startTime
            , String userWorkoutID
            , String status);
}
