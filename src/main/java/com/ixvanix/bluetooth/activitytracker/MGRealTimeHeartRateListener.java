/*
 * Callback that receives each real-time heart rate reading as an int.
 */
package com.ixvanix.bluetooth.activitytracker;

public interface MGRealTimeHeartRateListener {
    void onReceiveRealTimeHeartRate(int hr);
}
