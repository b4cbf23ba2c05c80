/*
 * Receives status changes and whole-percent progress from DeviceUpdater.
 */
package com.ixvanix.bluetooth.dfu.mtk;

public interface DeviceUpdaterListener {
    void onUpdaterStatus(FirmwareStatus updateStatus);

    void onProgressChanged(int progress);
}
