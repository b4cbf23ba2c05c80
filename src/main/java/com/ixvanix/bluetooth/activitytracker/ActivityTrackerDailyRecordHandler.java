/*
 * Stores daily energy and step values from a data query through the tracker's database delegate,
 * one day per callback. Each onDataRead writes the record for mIndexDate, reports progress, then
 * moves mIndexDate forward a day, so callbacks must arrive in date order from the constructor's
 * date.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.QueryDataHandler;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class ActivityTrackerDailyRecordHandler extends QueryDataHandler {

    private MGActivityTracker mActivityTracker;
    private int mTaskProgress;
    private int mTotalSyncTaskCount;
    private Date mIndexDate;

    public ActivityTrackerDailyRecordHandler(MGActivityTracker activityTracker, Date date,
                                             int taskProgress, int totalSyncTaskCount) {
        mActivityTracker = activityTracker;
        mTargetAddress = activityTracker.getTargetAddress();
        mMask = ActivityTrackerDataMask.STEP | ActivityTrackerDataMask.ENERGY;
        mTaskProgress = taskProgress;
        mTotalSyncTaskCount = totalSyncTaskCount;
        mIndexDate = date;
    }

    @Override
    protected void onDataRead(int[] values) {
        // values must hold at least two entries: energy first, then step.
        int energy = values[0];
        int step = values[1];
        UtilLog.d(String.format("onDailyDataRead, energy: %d, step: %d, date: %s", energy, step, mIndexDate));

        MGActivityTrackerDBDelegate delegate = mActivityTracker.getDelegate();
        if (delegate != null) {
            delegate.updateDailyEnergyRecord(mTargetAddress, mIndexDate, energy, step);
        }
        // Pre-increment reports the finished task: constructed with 5, the first record reports 6.
        mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);

        mIndexDate = UtilTime.addDays(mIndexDate, 1);
    }
}
