/*
 * One entry of WorkoutResult.data: three String values plus a ZoneGroup of heart-rate zones.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.workout_data;

public class WorkoutResultData {
    public String vo2max;
    public String time_seconds_recovery;
    public String training_effect_stamina;
    public ZoneGroup file_HRZone;
}
