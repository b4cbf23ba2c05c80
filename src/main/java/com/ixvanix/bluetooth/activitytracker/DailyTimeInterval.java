/*
 * Interval with a daily query period, counting its length in days between start and end.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.QueryDataPeriod;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class DailyTimeInterval extends TimeInterval {

    public DailyTimeInterval(Date startDate, Date endDate) {
        super(startDate, endDate);
        mPeriod = QueryDataPeriod.DAILY;
    }

    @Override
    public int getCount() {
        // The cast narrows UtilTime's day count to int.
        return (int) UtilTime.getTotalDayCount(mStartDate, mEndDate);
    }
}
