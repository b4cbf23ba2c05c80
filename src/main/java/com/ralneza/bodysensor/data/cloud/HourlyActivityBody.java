/*
 * Holds activity totals for a member and device at a time string, without the sleep score or
 * goals.
 */
package com.ralneza.bodysensor.data.cloud;

public class HourlyActivityBody {
    public long member_id;
    public long device_id;
    public String time;
    public int pedo;
    public int energy;
    public int calories;
    public int distance;
}
