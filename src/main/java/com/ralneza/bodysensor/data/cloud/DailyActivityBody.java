/*
 * Holds one day's activity totals and goals for a member and device, with its time as a string.
 */
package com.ralneza.bodysensor.data.cloud;

public class DailyActivityBody {
    public long member_id;
    public long device_id;
    public String time;
    public int pedo;
    public int energy;
    public int sleep_score;
    public int energy_goal;
    public int step_goal;
    public int calories;
    public int distance;
}
