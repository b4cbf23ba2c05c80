/*
 * Callbacks across a sync session: connect, ready, float progress, finish or failure, disconnect
 * and connection timeout, with the peripheral where relevant.
 */
package com.ralneza.bodysensor.listener;

import com.ixvanix.bluetooth.MGPeripheral;

public interface OnSyncDeviceListener {
    void onDeviceConnect(MGPeripheral device);

    void onDeviceReady(MGPeripheral device);

    void onSyncProgressUpdate(float progress);

    void onSyncFinish();

    void onSyncFail();

    void onDeviceDisconnect(MGPeripheral device);

    void onConnectTimeOut(MGPeripheral device);
}
