/*
 * Holds a workout-data reply: a status string and a list of WorkoutResultData.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.workout_data;

import java.util.ArrayList;

public class WorkoutResult {
    public String status;
    public ArrayList<WorkoutResultData> data;
}
