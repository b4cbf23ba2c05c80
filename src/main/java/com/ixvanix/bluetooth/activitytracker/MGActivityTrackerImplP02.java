/*
 * Tracker variant that registers real-time heart rate notifications on init and whose sync reports
 * finish at once, reading no records.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.hrm.RealTimeHeartRateCommand;

public class MGActivityTrackerImplP02 extends MGActivityTrackerImpl {

    public MGActivityTrackerImplP02(MGActivityTracker mgActivityTracker) {
        super(mgActivityTracker);
    }

    @Override
    protected void init() {
        super.init();
        new RealTimeHeartRateCommand(mActivityTracker).registerNotification();
    }

    @Override
    public void sync() {
        mActivityTracker.notifySyncFinish();
    }
}
