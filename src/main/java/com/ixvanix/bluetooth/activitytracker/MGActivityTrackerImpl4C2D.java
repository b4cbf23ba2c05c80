/*
 * Tracker implementation that disables the device's disconnect timer before base initialisation,
 * runs each sync in fast mode with a slow-down queued 10 seconds later, and writes device time
 * with UpdateDeviceTimeCommand4C2D. It does not override notifySyncFail, so a failed sync queues
 * no extra slow-down here.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.os.Handler;
import android.os.Message;

import com.ixvanix.bluetooth.command.setting.DisableDisconnectTimerCommand;
import com.ixvanix.bluetooth.command.setting.UpdateDeviceTimeCommand4C2D;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MGActivityTrackerImpl4C2D extends MGActivityTrackerImpl {

    private Handler mHandler;

    public MGActivityTrackerImpl4C2D(MGActivityTracker activityTracker) {
        super(activityTracker);
    }

    @Override
    public void init() {
        // Written before super.init, so it reaches the device ahead of anything the base
        // initialisation sends.
        new DisableDisconnectTimerCommand(mActivityTracker).writeWithResponse();
        super.init();
    }

    @Override
    public void sync() {
        if (mHandler == null) {
            mHandler = new SpeedHandler(this);
        }
        // Cancels a slow-down pending from an earlier sync before speeding up again.
        mHandler.removeMessages(SpeedHandler.COMMAND_SLOW_DOWN);
        speedUp();
        super.sync();
        // return to slow mode after 10 seconds
        mHandler.sendEmptyMessageDelayed(SpeedHandler.COMMAND_SLOW_DOWN, 10000L);
    }

    @Override
    protected void updateDeviceTime(Date date) {
        new UpdateDeviceTimeCommand4C2D(mActivityTracker, date).writeWithResponse();
    }

    /**
     * Weak reference lets the tracker be collected while a delayed message waits; the message then
     * does nothing.
     */
    private static class SpeedHandler extends Handler {

        public static final int COMMAND_SLOW_DOWN = 0;
        private final WeakReference<MGActivityTrackerImpl4C2D> mImpl4C2D;

        public SpeedHandler(MGActivityTrackerImpl4C2D impl) {
            mImpl4C2D = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            MGActivityTrackerImpl4C2D impl = mImpl4C2D.get();
            if (impl != null) {
                if (msg.what == COMMAND_SLOW_DOWN) {
                    impl.slowDown();
                }
            }
        }
    }
}
