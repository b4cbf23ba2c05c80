/*
 * Record kind with no fields beyond the base record, so it carries no goal and fits only code that
 * reads the base fields.
 */
package com.ralneza.bodysensor.data.activity;

import com.ralneza.bodysensor.util.UtilCalendar;

public class HourlyRecordData extends ActivityRecordData {
    public HourlyRecordData(UtilCalendar time, int step, double energy, double calories, double distance) {
        super(time, step, energy, calories, distance);
    }
}
