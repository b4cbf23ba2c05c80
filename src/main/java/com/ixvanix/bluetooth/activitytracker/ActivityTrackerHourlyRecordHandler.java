/*
 * Stores hourly energy, step and move values from a data query through the tracker's database
 * delegate, one hour per callback. Each onDataRead writes the hourly record, spreads the packed
 * move value over four 15-minute records, reports progress and moves mIndexDate forward an hour,
 * so callbacks must arrive in hour order from the constructor's date.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.QueryDataHandler;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Date;

public class ActivityTrackerHourlyRecordHandler extends QueryDataHandler {

    private MGActivityTracker mActivityTracker;
    private int mTaskProgress;
    private int mTotalSyncTaskCount;
    private Date mIndexDate;

    public ActivityTrackerHourlyRecordHandler(MGActivityTracker activityTracker, Date date,
                                              int taskProgress, int totalSyncTaskCount) {
        mActivityTracker = activityTracker;
        mTargetAddress = activityTracker.getTargetAddress();
        mMask = ActivityTrackerDataMask.MOVE | ActivityTrackerDataMask.STEP |
                ActivityTrackerDataMask.ENERGY;
        mTaskProgress = taskProgress;
        mTotalSyncTaskCount = totalSyncTaskCount;
        mIndexDate = date;
    }

    @Override
    protected void onDataRead(int[] values) {
        int energy = values[0];
        int step = values[1];
        // values needs at least three entries, with move third.
        int move = values[2];
        UtilLog.d(String.format("onHourlyDataRead, energy: %d, step: %d, date: %s", values[0], values[1], mIndexDate));

        MGActivityTrackerDBDelegate delegate = mActivityTracker.getDelegate();
        if (delegate != null) {
            delegate.updateHourlyEnergyRecord(mTargetAddress, mIndexDate, energy, step);

            // one move byte per 15-minute slot of the hour
            byte[] moveArray = Util.intToByteArray(move);
            for (int i = 0; i < 4; i++) {
                int intMove = Util.byteToInt(moveArray[i]);
                // Byte i is dated i*15 minutes into the hour: for a 10:00 hour, byte 2 is stored
                // at 10:30.
                Date date = UtilTime.addMinutes(mIndexDate, i * 15);
                delegate.update15MinutesBasedMoveRecord(mTargetAddress, date, intMove);
                UtilLog.d(String.format("move[%d]: %d", i, moveArray[i]));
            }
        }
        mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);

        // Advanced even without a delegate, keeping later callbacks on the right hour.
        mIndexDate = UtilTime.addHours(mIndexDate, 1);
    }
}
