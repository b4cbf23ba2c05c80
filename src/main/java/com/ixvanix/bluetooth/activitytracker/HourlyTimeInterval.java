/*
 * Interval with an hourly query period, counting its length in hours between start and end.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.QueryDataPeriod;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class HourlyTimeInterval extends TimeInterval {

    public HourlyTimeInterval(Date startDate, Date endDate) {
        super(startDate, endDate);
        mPeriod = QueryDataPeriod.HOURLY;
    }

    @Override
    public int getCount() {
        // A fractional count rounds up, so 1.5 hours gives 2.
        return (int) Math.ceil(UtilTime.getTotalHourCount(mStartDate, mEndDate));
    }
}
