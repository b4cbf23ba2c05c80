/*
 * One activity sample: a timestamp, steps, calories, distance and an energy value. The charts read
 * the fields directly, and the daily time-hint view sums the stored calories and distance.
 */
package com.ralneza.bodysensor.data.activity;

import com.ralneza.bodysensor.util.UtilCalendar;

public abstract class ActivityRecordData {
    public double mAppEnergy;
    public double mCalories;
    public double mDistance;
    public int mStep;
    public UtilCalendar mTimeStamp;

    public ActivityRecordData(UtilCalendar time, int steps, double energy, double calories, double distance) {
        this.mTimeStamp = time;
        this.mStep = steps;
        this.mAppEnergy = energy;
        this.mCalories = calories;
        this.mDistance = distance;
    }
}
