/*
 * Holds a reply with a status string, the two prev_*_ptc strings and a list of WorkoutInfoData
 * entries.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.init_workout;

import java.util.List;

public class WorkoutInfo {
    public String status;
    public String prev_aerobic_ptc;
    public String prev_anaerobic_ptc;
    public List<WorkoutInfoData> data;
}
