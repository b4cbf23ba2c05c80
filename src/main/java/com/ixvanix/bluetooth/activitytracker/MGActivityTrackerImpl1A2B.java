/*
 * Tracker implementation that runs each sync in fast mode: sync calls speedUp, runs the base sync,
 * then queues a message that calls slowDown 10 seconds later. A failed sync queues the same
 * delayed slow-down, and device time is written with UpdateDeviceTimeCommand.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.os.Handler;
import android.os.Message;

import com.ixvanix.bluetooth.command.setting.UpdateDeviceTimeCommand;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MGActivityTrackerImpl1A2B extends MGActivityTrackerImpl {

    private Handler mHandler;

    public MGActivityTrackerImpl1A2B(MGActivityTracker activityTracker) {
        super(activityTracker);
    }

    @Override
    public void sync() {
        if (mHandler == null) {
            mHandler = new SpeedHandler(this);
        }
        // Drops a slow-down still pending from an earlier sync so it cannot fire during this one.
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
        // Relies on mHandler already created by sync.
        mHandler.sendEmptyMessageDelayed(SpeedHandler.COMMAND_SLOW_DOWN, 10000L);
    }

    /**
     * Holds the tracker weakly so queued messages don't keep it alive; a collected tracker makes
     * the message a no-op.
     */
    private static class SpeedHandler extends Handler {

        public static final int COMMAND_SLOW_DOWN = 0;
        private final WeakReference<MGActivityTrackerImpl1A2B> mImpl1A2B;

        public SpeedHandler(MGActivityTrackerImpl1A2B impl) {
            mImpl1A2B = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            MGActivityTrackerImpl1A2B impl = mImpl1A2B.get();
            if (impl != null) {
                if (msg.what == COMMAND_SLOW_DOWN) {
                    impl.slowDown();
                }
            }
        }
    }
}
