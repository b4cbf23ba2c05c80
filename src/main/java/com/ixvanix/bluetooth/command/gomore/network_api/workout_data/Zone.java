/*
 * Holds one heart-rate band, with seconds, hr_min and hr_max as ints and ptc as a float; all four
 * start at zero and toString prints them.
 */
package com.ixvanix.bluetooth.command.gomore.network_api.workout_data;

public class Zone {
    public int seconds;
    public int hr_min;
    public float ptc;
    public int hr_max;

    public Zone() {
        seconds = 0;
        hr_min = 0;
        ptc = 0;
        hr_max = 0;

    }

    @Override
    public String toString() {
        // A new Zone prints as Zone{seconds=0, hr_min=0, ptc=0.0, hr_max=0}.
        return "Zone{" +
                "seconds=" + seconds +
                ", hr_min=" + hr_min +
                ", ptc=" + ptc +
                ", hr_max=" + hr_max +
                '}';
    }
}
