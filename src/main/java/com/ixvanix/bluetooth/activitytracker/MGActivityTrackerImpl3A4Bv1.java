/*
 * Tracker implementation that syncs in fast mode and returns to slow mode 10 seconds later, as the
 * 1A2B variant does, and replaces hourly sync with a walk over each hour from start to end. Each
 * hour fetches activity, move and heart-rate records only if it falls within that record type's
 * window, then reports progress and saves the hour as the last hourly sync date. Heart rate is
 * read slot by slot, setting date and index on the device before each read; any failed command
 * ends the sync with false.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.os.Handler;
import android.os.Message;

import com.ixvanix.bluetooth.command.hrm.ReadHeartRateCommand;
import com.ixvanix.bluetooth.command.hrm.SetHeartRateDateCommand;
import com.ixvanix.bluetooth.command.setting.UpdateDeviceTimeCommand;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MGActivityTrackerImpl3A4Bv1 extends MGActivityTrackerImpl {

    private Handler mHandler;

    public MGActivityTrackerImpl3A4Bv1(MGActivityTracker activityTracker) {
        super(activityTracker);
    }

    @Override
    public void sync() {
        if (mHandler == null) {
            mHandler = new SpeedHandler(this);
        }
        mHandler.removeMessages(SpeedHandler.COMMAND_SLOW_DOWN);
        speedUp();
        super.sync();
        // return to slow mode after 10 seconds
        mHandler.sendEmptyMessageDelayed(SpeedHandler.COMMAND_SLOW_DOWN, 10000L);
    }

    @Override
    protected void updateDeviceTime(Date date) {
        new UpdateDeviceTimeCommand(mActivityTracker, date).writeWithResponse();
    }

    @Override
    protected void notifySyncFail() {
        super.notifySyncFail();
        mHandler.sendEmptyMessageDelayed(SpeedHandler.COMMAND_SLOW_DOWN, 10000L);
    }

    @Override
    protected boolean hourlySyncFrom(Date start, Date end) {

        // Aligns start down to its hour so each step covers a whole hour, e.g. 09:40 becomes
        // 09:00.
        Date date = UtilTime.getBeginningOfAnHour(start);
        // Windows are measured from midnight of the end day, not from end itself.
        Date currentDate = UtilTime.getBeginningOfADay(end);

        // If end is not after the aligned start, nothing is synced and true is returned.
        while (end.after(date)) {
            UtilLog.d(String.format("hourly sync date: %s", date));

            // activity records: last 7 days
            if (UtilTime.getTimeDifferenceInSeconds(currentDate, date) <= 604800L) {
                // Thresholds are 7, 3 and 2 days in seconds and nest, so an hour inside the
                // heart-rate window is also inside the move and activity windows.
                if(!syncHourlyActivityRecordWithDate(date)){
                    UtilLog.d("[Bear] syncHourlyActivityRecordWithDate fail");
                    return false;
                }
            }

            // move records: last 3 days
            if (UtilTime.getTimeDifferenceInSeconds(currentDate, date) <= 259200L) {
                if(!syncHourlyMoveWithDate(date)){
                    UtilLog.d("[Bear] syncHourlyMoveWithDate fail");
                    return false;
                }
            }

            // heart rate records: last 2 days
            if (UtilTime.getTimeDifferenceInSeconds(currentDate, date) <= 172800L) {
                if(!syncHeartRateRecordWithDate(date)){
                    UtilLog.d("[Bear] syncHeartRateRecordWithDate fail");
                    return false;
                }
            }

            // Counted for every hour walked, even one outside all three windows.
            mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
            // Saved only after this hour's fetches succeed, so an early false leaves the previous
            // hour as last synced; needs a delegate to be set.
            mActivityTracker.getDelegate().updateLastHourlySyncDate(mActivityTracker.getTargetAddress(), date);

            date = UtilTime.addHours(date, 1);
        }

        return true;
    }

    protected boolean syncHeartRateRecordWithDate(Date date) {
        // Per slot, the date command must succeed before its read, and the first failure stops the
        // remaining slots.
        for (int index = 0; index < MinuteRecordConstant.SLOTS_LENGTH; index++) {
            if (!setHeartRateDate(date, index)) {
                return false;
            }
            if (!readHeartRate(date, index)) {
                return false;
            }
        }
        return true;
    }

    private boolean setHeartRateDate(Date date, int index) {
        return new SetHeartRateDateCommand(mActivityTracker, date, index).writeWithResponse();
    }

    private boolean readHeartRate(Date archiveDate, int taskID) {
        return new ReadHeartRateCommand(mActivityTracker, archiveDate, taskID).read();
    }

    private static class SpeedHandler extends Handler {

        public static final int COMMAND_SLOW_DOWN = 0;
        private final WeakReference<MGActivityTrackerImpl3A4Bv1> mImpl3A4Bv1;

        public SpeedHandler(MGActivityTrackerImpl3A4Bv1 impl) {
            mImpl3A4Bv1 = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            MGActivityTrackerImpl3A4Bv1 impl = mImpl3A4Bv1.get();
            if (impl != null) {
                if (msg.what == COMMAND_SLOW_DOWN) {
                    impl.slowDown();
                }
            }
        }
    }
}
