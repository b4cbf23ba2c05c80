/*
 * Day record that adds a step goal. The weekly, monthly and yearly charts cast to it and count a
 * day as a hit only when its steps exceed mGoal.
 */
package com.ralneza.bodysensor.data.activity;

import com.ralneza.bodysensor.util.UtilCalendar;

public class DailyRecordData extends ActivityRecordData {
    public int mGoal;

    public DailyRecordData(UtilCalendar time, int steps, double energy, double calories, double distance, int goal) {
        super(time, steps, energy, calories, distance);
        this.mGoal = goal;
    }
}
