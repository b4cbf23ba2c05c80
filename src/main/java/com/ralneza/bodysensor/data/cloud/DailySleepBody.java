/*
 * Holds one day's sleep figures for a member and device.
 */
package com.ralneza.bodysensor.data.cloud;

public class DailySleepBody {
    public long member_id;
    public long device_id;
    public String time;
    public int duration;
    public int timewoke;
    public int sleep_score;
}
